/*
 * Declares what a legacy user directory provider supplies. It takes configuration from a
 * preference set and reports the source directories and user types it answers for. It loads one
 * user's details from credentials and tells which of a set of group GUIDs the user belongs to. It
 * also runs user searches driven by UserSearchObject instances, one per searchable user type. The
 * two search methods return raw Lists, so callers cast each element.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;

import java.util.List;

/**
 * The legacy user provider API. A caller hands an implementation to LegacyProviderProxy.
 */
public interface UserInfoProvider {

    public void init(PreferenceSet preferences) throws WebADEException;

    public boolean handlesSourceDirectory(String sourceDirectory);

    public boolean handlesUserType(UserTypeCode userType);

    public String[] getSupportedSourceDirectories();

    public UserTypeCode[] getSupportedUserTypes();

    public WebADEUserInfo getUser(UserCredentials userCredentials) throws WebADEException;

    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] groupGuids)
        throws WebADEException;

    /**
     * @return a List of UserSearchObject, one per searchable user type.
     */
    public List getUserSearchMetadata();

    /**
     * @return a List of the users matching the search object.
     */
    public List findUsers(UserSearchObject searchObject) throws WebADEException;
}
