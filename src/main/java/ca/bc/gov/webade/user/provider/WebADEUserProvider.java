/*
 * Contract for a user directory backend. It is configured through init with properties, reports
 * which source directories and user types it handles, and maps between the two. It also looks up
 * one user, checks group membership by GUID, and builds a search query for a user type that
 * findUsers then runs.
 */
package ca.bc.gov.webade.user.provider;

import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.util.List;
import java.util.Properties;

/**
 * A source of user information for one or more user directories.
 */
public interface WebADEUserProvider {

    public void init(Properties properties) throws WebADEUserProviderException;

    public boolean handlesSourceDirectory(String sourceDirectory);

    public boolean handlesUserType(UserTypeCode userType);

    public String getSourceDirectoryForUserType(UserTypeCode userType);

    public UserTypeCode getUserTypeForSourceDirectory(String sourceDirectory);

    public String[] getSupportedSourceDirectories();

    public UserTypeCode[] getSupportedUserTypes();

    /**
     * Every lookup takes the requesting user's credentials alongside the target's.
     */
    public WebADEUserInfo getUser(UserCredentials requestingUserCredentials,
        UserCredentials targetUserCredentials) throws WebADEUserProviderException;

    public GUID[] isUserInGroups(UserCredentials requestingUserCredentials,
        UserCredentials targetUserCredentials, GUID[] groupGuids)
        throws WebADEUserProviderException;

    /**
     * Produces a UserSearchQuery for one user type. This is the kind of object findUsers takes.
     */
    public UserSearchQuery createUserSearchQuery(UserTypeCode userType)
        throws WebADEUserProviderException;

    /**
     * The returned List is raw, so the signature does not fix its element type.
     */
    public List findUsers(UserCredentials requestingUserCredentials, UserSearchQuery query)
        throws WebADEUserProviderException;
}
