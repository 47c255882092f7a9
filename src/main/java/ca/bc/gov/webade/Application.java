package ca.bc.gov.webade;

import ca.bc.gov.webade.management.ApplicationManager;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;
import ca.bc.gov.webade.user.service.UserInfoService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * A WebADE application: its roles, users, preferences, connections and extensions.
 * WebADEDatabaseApplication is the implementation that WebADEApplicationUtils creates.
 */
public interface Application {

    /** Provides access to the UserInfoService, which provides a very simple API for getting information about users. */
    public UserInfoService getUserInfoService();

    /** Retrieves the application preferences for the authenticated users environment. */
    public Preferences getApplicationPreferences();

    /** Retrieves the application preferences for the authenticated users environment. */
    public WebADEPreferences getWebADEApplicationPreferences() throws WebADEException;

    /** Retrieves the global preferences for the authenticated users environment. */
    public Preferences getGlobalPreferences() throws WebADEException;

    /** Retrieves the global preferences for the authenticated users environment. */
    public WebADEPreferences getWebADEGlobalPreferences() throws WebADEException;

    /** Retrieves the application code. */
    public String getApplicationCode();

    /** Retrieves the environment of the application. */
    public String getApplicationEnvironment();

    /** Retrieves the application roles. */
    public AppRoles getRoles();

    /** Retrieves all the WebADE permissions that are available to anonymous users of this application. */
    public WebADEUserPermissions getPublicWebADEPermissions() throws WebADEException;

    /** Retrieves various WebADE attributes of the user identified by the given UserCredentials object. */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials) throws WebADEException;

    /** Retrieves various WebADE attributes of the user identified by the given UserCredentials object. */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials, boolean ignoreSessionCache) throws WebADEException;

    /** Retrieves various WebADE attributes of the user identified by the given UserCredentials object. */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials) throws WebADEException;

    /** Retrieves various WebADE attributes of the user identified by the given UserCredentials object. */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean ignoreSessionCache) throws WebADEException;

    /** Loads and returns the user search metadata for this application. */
    public List getUserSearchMetadata();

    /** Finds application users that match the given search object. */
    public WebADEUserInfo[] findWebADEUsers(UserSearchObject searchObject) throws WebADEException;

    /** Retrieves the default organization of an authenticated user. */
    public Organization getUserDefaultOrganization(UserCredentials userCredentials) throws WebADEException;

    /** Retrieves the application preferences for the given users environment. */
    public Preferences getUserPreferences(UserCredentials userCredentials) throws WebADEException;

    /** Retrieves the application preferences for the given users environment. */
    public WebADEPreferences getWebADEUserPreferences(UserCredentials userCredentials) throws WebADEException;

    /** Saves to persistent storage the user preferences of the given user. */
    public WebADEPreferences saveWebADEUserPreferences(UserCredentials userCredentials, WebADEPreferences preferences) throws WebADEException;

    /** Checks whether the given user is in the given group. */
    public boolean isUserInGroup(UserCredentials userCredentials, GUID groupGuid) throws WebADEException;

    /** Checks whether the given user is in any of the given list of group GUIDs. */
    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] groupGuids) throws WebADEException;

    /** Determines if the user has accepted a given electronic agreement. */
    public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, String agreementName) throws WebADEException;

    /** Sets whether a user has accepted an electronic agreement or not. */
    public void setUserAcceptedAgreement(UserCredentials userCredentials, String agreementName, boolean agreeFlag) throws WebADEException;

    /** Sets the default organization of the given user. */
    public void setUserDefaultOrganization(UserCredentials userCredentials, Organization organization) throws WebADEException;

    /** Loads details of a given Electronic Agreement from persistent storage. */
    public ElectronicAgreement getElectronicAgreement(String agreementName) throws WebADEException;

    /** Retrieves a single organization. */
    public Organization getOrganizationById(long organizationId) throws WebADEException;

    /** Retrieves the organization search metadata for this application. */
    public OrganizationSearchObject getOrganizationSearchMetadata();

    /** Searches the available application organizations. */
    public List findOrganizations(OrganizationSearchObject organization) throws WebADEException;

    /** Registers a WebADE context based extension with the application. */
    public void registerWebADEExtension(WebADEExtension extension) throws WebADEExtensionException;

    /** Unregisters a WebADE context based extension from the application. */
    public void unregisterWebADEExtension(WebADEExtension extension);

    /** Retrieves a registered extension by its class name. */
    public WebADEExtension getWebADEExtension(String className);

    /** Retrieves a registered extension by its class. */
    public WebADEExtension getWebADEExtension(Class classObject);

    /** Checks whether the current application is disabled. */
    public boolean isDisabled() throws WebADEException;

    /** Sets whether this application should be disabled. */
    public void setDisabled(boolean disable) throws WebADEException;

    /** Get a connection that belongs to a given role. */
    public Connection getConnection(WebADEUserPermissions userAuthorizations, Role role) throws WebADEException, SQLException;

    /** Get a connection for the first of the user's roles that contains the given action. */
    public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations, Action action) throws WebADEException, SQLException;

    /** Get a connection for the first of the user's roles that contains the named action. */
    public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations, String actionName) throws WebADEException, SQLException;

    /** Gets a connection for the role containing the given priviledged action. */
    public Connection getConnectionByPriviledgedAction(Action action) throws WebADEException, SQLException;

    /** Gets a connection for the role containing the named priviledged action. */
    public Connection getConnectionByPriviledgedAction(String actionName) throws WebADEException, SQLException;

    /** Retrieves the application manager or null if no manager is running. */
    public ApplicationManager getApplicationManager();

    /** Determines if the given application contains any indeterminate authorizations within a single application role. */
    public boolean hasIndeterminateAuthorizations(Role role) throws WebADEException;

    /** Determines if the given application contains any indeterminate authorizations within a single organization. */
    public boolean hasIndeterminateAuthorizations(Organization organization) throws WebADEException;

    /** Determines if the given application contains any indeterminate authorizations within a given application role and organization. */
    public boolean hasIndeterminateAuthorizations(Role role, Organization organization) throws WebADEException;

    /** Retrieves the application users subject to a given application role. */
    public UserCredentials[] getAuthorizedUsers(Role appRole) throws IndeterminateAuthorizationsException, WebADEException;

    /** Retrieves the application users subject to a given application role. */
    public UserCredentials[] getAuthorizedUsers(Role appRole, boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException;

    /** Retrieves the application users subject to a given organization. */
    public UserCredentials[] getAuthorizedUsers(Organization organization) throws IndeterminateAuthorizationsException, WebADEException;

    /** Retrieves the application users subject to a given organization. */
    public UserCredentials[] getAuthorizedUsers(Organization organization, boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException;

    /** Retrieves the application users subject to a given organization and application role. */
    public UserCredentials[] getAuthorizedUsers(Role appRole, Organization organization) throws WebADEException;

    /** Retrieves the application users subject to a given organization and application role. */
    public UserCredentials[] getAuthorizedUsers(Role appRole, Organization organization, boolean ignoreIndeterminateAuthorizationsErrors) throws IndeterminateAuthorizationsException, WebADEException;

    /** Provides a centralized method for shutting down the application object. */
    public void shutdown() throws SecurityException;

    /** Calls the shutdown method. */
    public void dispose();

    /** Retrieves a user instance based on the proxy control EUSER_ID number provided. */
    public User getUserByEUserId(long euserId) throws WebADEException;

    /** Retrieves the application preferences for the given users environment. */
    public Preferences getUserPreferences(User targetUser) throws WebADEException;

    /** Retrieves the anonymous user associated with the application. */
    public User getAnonymousUser() throws WebADEException;

    /** Determines if the user object supplied is the anonymous user for the given application. */
    public boolean isAnonymousUser(User user) throws WebADEException;

    /** Retrieves a user instance based on the GUID provided. */
    public User getUserByGUID(String guid) throws WebADEException;

    /** Retrieves a user instance based on the the string representation of the user id  @param userId the user id. */
    public User getUserByUserId(String userId) throws WebADEException;

    /** Retrieves the application users subject to a given application role. */
    public User[] getUsersByRole(Role appRole) throws WebADEException;

    /** Retrieves the application users subject to a given organization. */
    public User[] getUsersByOrganization(Organization organization) throws WebADEException;

    /** Retrieves the application users subject to a given organization and application role. */
    public User[] getUsersByRoleAndOrganization(Role appRole, Organization organization) throws WebADEException;

    /** Checks whether the given user is in the given group. */
    public boolean isUserInGroup(User user, String groupGuid) throws WebADEException;

    /** Checks whether the given user is in any of the given list of group GUIDs. */
    public String[] isUserInGroups(User user, String[] groupGuids) throws WebADEException;

    /** Searches for a list of users based on the criteria given in the user search object. */
    public List findUsers(UserSearchObject searchObject) throws WebADEException;

    /** Loads a group instance based on the GUID provided. */
    public Group getGroupByGUID(String guid) throws WebADEException;

    /** Retrieves the group search metadata. */
    public List getGroupSearchMetadata();

    /** Searches for a list of groups based on the criteria given in the group search object. */
    public List findGroups(GroupSearchObject searchObject) throws WebADEException;

    /** Determines if the user has accepted a given electronic agreement. */
    public boolean hasUserAcceptedAgreement(User user, String agreementName) throws WebADEException;

    /** Sets whether a user has accepted an electronic agreement or not. */
    public void setUserAcceptedAgreement(User user, String agreementName, boolean agreeFlag) throws WebADEException;

    /** Retrieves the default organization of the given user. */
    public Organization getUserDefaultOrganization(User user) throws WebADEException;

    /** Sets the default organization of the given user. */
    public void setUserDefaultOrganization(User user, Organization organization) throws WebADEException;

    /** Get a connection that belongs to a given role. */
    public Connection getConnection(User user, Role role) throws WebADEException, SQLException;

    /** Get a connection for the first of the user's roles that contains the named action. */
    public Connection getConnectionByAction(User user, String actionName) throws WebADEException, SQLException;

    /** Retrieves WebADE core preferences from an application. */
    public WebADEPreferences getWebADEPreferences() throws WebADEException;
}
