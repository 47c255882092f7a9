package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ApplicationConfig;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.util.List;
import java.util.Properties;

/**
 * This interface defines a common set of methods used to retrieve various WebADE information.
 * The following information is retrieved:<br>
 * <ul>
 * <li>WebADE related information.</li>
 * <li>Application information.</li>
 * <li>User information.</li>
 * <li>Extension specific information.</li>
 * </ul>
 * This particular interface handles all the work behind the core
 * WebADE classes like User, Group, Application and the like.
 */
public interface WebADEDatastore {

    /**
     * Taken from UserTypeCode so these strings always match the enum's code values.
     */
    public static final String ID_GOVERNMENT_TYPE = UserTypeCode.GOVERNMENT.getCodeValue();
    public static final String ID_BUSINESS_PARTNER_TYPE = UserTypeCode.BUSINESS_PARTNER.getCodeValue();
    /**
     * The citizen constant maps to UserTypeCode.INDIVIDUAL, not a separately named citizen code.
     */
    public static final String ID_CITIZEN_TYPE = UserTypeCode.INDIVIDUAL.getCodeValue();

    /*
    ************************************** General methods.  *************************************
    */
    
    /**
     * This method will set the WebADE application code for this datastore.
     * @param applicationCode the new application code to use in this datastore.
     * @exception WebADEException if an application cannot be loaded with the given code.
     */
    public void setApplicationCode(String applicationCode)
        throws WebADEException;

    /**
     * This method will return the WebADE application code used by this datastore.
     * @return the application code used by this datastore.
     */
    public String getApplicationCode();

    /*
    ************************************** Preferences methods.  *************************************
    */
    
    /**
     * This method will load the global application Preferences for this datastore.
     * @exception WebADEException if an error occurs.
     * @return the global Preferences oubject.
     */
    public Preferences getGlobalPreferences()
        throws WebADEException;

    /**
     * This method will load the global application WebADEPreferences for this datastore.
     * @exception WebADEException if an error occurs.
     * @return the global WebADEPreferences oubject.
     */
    public WebADEPreferences getWebADEGlobalPreferences()
        throws WebADEException;

    /**
     * This method will load the application Preferences for this datastore.
     * @exception WebADEException if an error occurs.
     * @return the Preferences oubject.
     */
    public Preferences getApplicationPreferences()
        throws WebADEException;

    /**
     * This method will load the application WebADEPreferences for this datastore.
     * @exception WebADEException if an error occurs.
     * @return the WebADEPreferences oubject.
     */
    public WebADEPreferences getWebADEApplicationPreferences()
        throws WebADEException;

    /**
     * This method will load the extension WebADEPreferences for this datastore.
     * @exception WebADEException if an error occurs.
     * @return the WebADEPreferences oubject.
     */
    public WebADEPreferences getWebADEExtensionPreferences()
        throws WebADEException;

    /**
     * This method will load the user Preferences for this datastore.
     * @param userCredentials the user credentials for the user whose preferences
     * must be loaded.
     * @exception WebADEException if an error occurs.
     * @return the Preferences oubject.
     */
    public Preferences getUserPreferences(UserCredentials userCredentials)
        throws WebADEException;

    /**
     * This method will load the users WebADEPreferences for this datastore.
     * @param userCredentials the user credentials for the user whose preferences
     * must be loaded.
     * @exception WebADEException if an error occurs.
     * @return the WebADEPreferences oubject.
     */
    public WebADEPreferences getWebADEUserPreferences(UserCredentials userCredentials)
        throws WebADEException;

    /**
     * This method will save the users WebADEPreferences for this datastore.
     * @param userCredentials the user credentials for the user whose preferences
     * must be saved.
     * @param prefs the new user preferences to save.
     * @exception WebADEException if an error occurs.
     * @return the WebADEPreferences oubject saved.
     */
    public WebADEPreferences saveWebADEUserPreferences(UserCredentials userCredentials, WebADEPreferences prefs)
        throws WebADEException;

    /*
    ************************************** Application environment/config methods.  *************************************
    */

    /**
     * This call will return the name of the java environment that the application is running in.
     * @return the java environment name if the application can establish one, null otherwise.
     */
    public String getJavaEnvironment();

    /**
     * This call will return the name of the environment that the application is deployed to.
     * @return the environment name if the application is deployed somewhere.
     * @exception WebADEException if a database error occurs.
     */
    public String getDatastoreEnvironment()
        throws WebADEException;

    /**
     * This method will return the specified WebADE ApplicationConfig object for the given specified
     * webade application code.
     * @return the ApplicationConfig object loaded for the given application code.
     * @exception WebADEException if an application code was invalid.
     */
    public ApplicationConfig loadApplicationConfig()
        throws WebADEException;

    /**
     * This method will create a new instance of the specified extension for the application.
     * Extensions are created off of the given Application instance.
     * @param extClassName the classname of the extension to load.
     * @param application the application calling this method.
     * @exception WebADEException if an application code was invalid.
     * @exception WebADEExtensionException if an extension cannot be loaded.
     */
    public void loadExtension(String extClassName, Application application)
        throws WebADEException, WebADEExtensionException;

    /**
     * This method will return true if the application is enabled only.
     * @return true if the application is enabled only.
     * @exception WebADEException if an application code was invalid.
     */
    public boolean isApplicationEnabled()
        throws WebADEException;

    /**
     * This method will set the application enabled if the flag is set to true, otherwise
     * it will set the application as disabled.
     * @param enabled set this to true to enable the application.
     * @exception WebADEException if an application code was invalid.
     */
    public void setApplicationEnabled(boolean enabled)
        throws WebADEException;

    /*
    ************************************** User role/organization methods. *************************************
    */

    /**
     * This method will return the default organization for the given user.
     * @param userCredentials the userCredentials for the user to look up.
     * @exception WebADEException if an error occurs.
     * @return the Organization that is the default for this user.
     */
    public Organization getUserDefaultOrganization(UserCredentials userCredentials)
        throws WebADEException;

    /**
     * This method will set the default organization for the given user. In order to do so,
     * the user must be a member of the given organization. If the application does not
     * use organizations, then this method will have no effect. If the user is not a member of
     * the given organization, then a Security Exception will be thrown.
     * @param userCredentials the userCredentials for the user to set the default organization for.
     * @param organization the organization to set as the default for the given user.
     * @exception WebADEException if an error occurs.
     */
    public void setUserDefaultOrganization(UserCredentials userCredentials, Organization organization)
        throws WebADEException;

    /**
     * This method will return all the roles registered for an application.
     * @return the list of Role objects defined on this WebADE database instance.
     * @exception WebADEException thrown by an invalid use of this method.
     */
    public Role[] getApplicationRoles()
        throws WebADEException;

    /*
    ************************************** JDBC Pooled Resource methods. *************************************
    */

    /**
     * This method will return the properties and their values as defined by the given
     * configuration item identifier in the WebADE datastore.
     * @param configItemIdentifier the config item identifier used to reference a group of pooled
     *          properties. These identifiers are arbitrary text values that group sets of pooled
     *          database connections together.
     * @exception WebADEException if a datastore exception is raised.
     * @return the list of pooled properties for the given config item identifier.
     */
    Properties getPooledResourceProperties(String configItemIdentifier)
        throws WebADEException;

    /*
    ************************************** Action and WebADEUserPermissions methods. ****************************
    */

    /**
     * This call will return all the action objects defined for this application in WebADE. If
     * an application is not defined in this way, then this method will return an empty array.
     * @return the list of all action objects defined for this application.
     * @exception WebADEException signifies that something is wrong with the WebADE datastore
     *          impelmentation. Caused by a configuration error, unreachable datastore or a
     *          runtime error.
     */
    public Action[] getApplicationActions()
        throws WebADEException;

    /**
     * This call will return all the valid accessible permissions for the "public"
     * or anonymous WebADE user.
     * @return the WebADEUserPermissions object populated with the public WebADE permissions.
     * @exception WebADEException if the database cannot be reached.
     */
    public WebADEUserPermissions getPublicWebADEPermissions()
        throws WebADEException;

    /**
     * This call will return all the valid accessible permissions for the given WebADE user.
     * @param userCredentials a valid WebADE userCredentials.
     * @return the WebADEUserPermissions object populated with the given users permissions.
     * @exception WebADEException if the database cannot be reached.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials)
        throws WebADEException;

    /**
     * This call will return all the valid accessible permissions for the given WebADE user.
     * @param userCredentials a valid WebADE userCredentials.
     * @param refreshFlag if true, permissions will be reloaded.
     * @return the WebADEUserPermissions object populated with the given users permissions.
     * @exception WebADEException if the database cannot be reached.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials, boolean refreshFlag)
        throws WebADEException;

    /*
    ************************************** User methods.  *************************************
    */

    /**
     * This method is used to lookup user info about a given userCredentials. If the user is
     * not found as a valid WebADE user, then null is returned. The userCredentials used must
     * map to a valid WebADE userCredentials.
     * @param userCredentials a valid WebADE userCredentials.
     * @return the populated WebADEUserInfo instance if the user is found.
     * @exception WebADEException if the method is invalid.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials)
        throws WebADEException;

    /**
     * This method is used to lookup user info about a given userCredentials. If the user is
     * not found as a valid WebADE user, then null is returned. The userCredentials used must
     * map to a valid WebADE userCredentials.
     * @param userCredentials a valid WebADE userCredentials.
     * @param refreshFlag if true, permissions will be reloaded.
     * @return the populated WebADEUserInfo instance if the user is found.
     * @exception WebADEException if the method is invalid.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean refreshFlag)
        throws WebADEException;

    /**
     * This method is used to generate a valid searchable users query.
     * @param userTypeCode alow for building a query that includes a subquery to limit the search
     * namespace domain.
     * @return a UserSearchQuery instance representing a valid searchable query for users that
     * should be executed by the caller.
     * @exception WebADEException if this datastore cannot to support this action.
     */
    public UserSearchQuery createUserSearchQuery(UserTypeCode userTypeCode)
        throws WebADEException;

    /**
     * This method is used to lookup existing users known to this WebADE instance.
     * This particular method will throw an exception if this action is not supported by
     * the current datastore.
     * @param query the user search query to execute.
     * @exception WebADEException if an error occurs
     * @return the list of matching users to the query.
     */
    public WebADEUserInfo[] findUsers(UserSearchQuery query)
        throws WebADEException;

    /**
     * This method will return a list of valid database fields that can be used to search against.
     * @return the valid database search fields.
     */
    public List getUserSearchMetadata();

    /**
     * This method is used to lookup existing users known to this WebADE instance.
     * This particular method will throw an exception if this action is not supported by
     * the current datastore.
     * @param searchObject additional parameters, such as sorting info.
     * @exception WebADEException if an error occurs.
     * @return the list of matching users to the query.
     */
    public WebADEUserInfo[] findWebADEUsers(UserSearchObject searchObject)
        throws WebADEException;

    /*
    ************************************** Electronic Agreement methods.  *************************************
    */

    /**
     * This method is used to fetch the given electronic agreement so that a user can indicate
     * they accept it.
     * @param agreementCode the code name of the agreement to lookup.
     * @exception WebADEException if a database error occurs
     * @return the electronic agreement or null if not found.
     */
    public ElectronicAgreement getElectronicAgreement(String agreementCode)
        throws WebADEException;

    /**
     * This method is used to check and see if a user has already accepted an electronic agreement.
     * @param userCredentials the user to check the given agreement against.
     * @param agreementCode the code name of the agreement to lookup.
     * @exception WebADEException if an error occurs
     * @return true if the user has accepted the agreement.
     */
    public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, String agreementCode)
        throws WebADEException;

    /**
     * This method is used to indicate that a user has accepted an electronic agreement.
     * @param userCredentials the user to indicate that the given agreement was accepted.
     * @param agreementCode the code name of the agreement to lookup.
     * @param accepted whether the agreement was accepted.
     * @exception WebADEException if a database error occurs
     */
    public void setUserAcceptedAgreement(UserCredentials userCredentials, String agreementCode, boolean accepted)
        throws WebADEException;

    /*
    ************************************** Organization methods.  *************************************
    */

    /**
     * This method is used to generate a valid searchable organization query.
     * @return a OrganizationSearchObject instance representing a valid searchable query for organization that
     * should be executed by the caller.
     */
    public OrganizationSearchObject getOrganizationSearchMetadata();

    /**
     * This method will load the organization specified by the given organizationId.
     * The Organization object will be returned or null if one was not found.
     * @param organizationId the unique id of the organization to load.
     * @exception WebADEException if a database error occurs.
     * @return the populated Organization instance.
     */
    public Organization loadOrganization(long organizationId)
        throws WebADEException;

    /**
     * This method will find the organizations matching the given search criteria.
     * @param organizationSearchObject the search criteria for organizations to search for.
     * @exception WebADEException if a database error occurs.
     * @return the list of matching organizations.
     */
    public List findOrganizations(OrganizationSearchObject organizationSearchObject)
        throws WebADEException;

    /*
    ************************************** Group methods.  ***********************************************
    */

    /**
     * This method will check to see if a user is in one or more groups. The group list to look for
     * can be as long or as short as necessary. The list of groups returned will be the subset of the
     * given group list that the user is in.
     * @param userCredentials the userCredentials to check group membership against.
     * @param guids the group list to search for user membership.
     * @exception WebADEException if an error occurs.
     * @return the list of groups that the user is in, from the list of groups supplied.
     */
    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] guids)
        throws WebADEException;

    /**
     * This method will return true if this role in the context of the given organization has two or
     * more users with an indeterminate authorization. An indeterminate authorization result occurs
     * when multiple cross-directory users match a specific function in an organization. Those
     * authorizations that have a distinct to a single user in the organizaiton should return false
     * from this method.
     * @param role the role being tested
     * @param organization the organization that the role is being tested in.
     * @exception WebADEException if an error occurs.
     * @return true if more than one user has the same role in the given organization.
     */
    public boolean hasIndeterminateAuthorizations(Role role, Organization organization)
        throws WebADEException;

    /**
     * This method will return the array of users authorized for this role and organization. If this
     * role has an indeterminate authorization in the organization, this method will raise an
     * exception. If no users are authorized to this role in the organization, then getAuthorizedUsers() returns an
     * empty array. Null should never be reutrned. The refreshCache flag controls the refresh of the caching used.
     * @param role the role being tested
     * @param organization the organization that the role is being tested in.
     * @param refreshCache if true, the cache will be refreshed first before querying this information.
     * @exception IndeterminateAuthorizationsException if the role has multiple user authorizations in the organization specified.
     * @exception WebADEException if an error occurs.
     * @return the array of users authorized for the given role and organization. This method never returns null.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization, boolean refreshCache)
        throws IndeterminateAuthorizationsException, WebADEException;

    /*
    ********************************** Datastore Directory and User Type methods. ***********************************
    */

    /**
     * This method allows you to determine if this datastore supports the given source directory code.
     * @param sourceDirectory the source directory to query for.
     * @return true if this datastore can handle the given source directory code.
     */
    public boolean handlesSourceDirectory(String sourceDirectory)
        throws WebADEException;

    /**
     * This method allows you to determine if this datastore supports the given user type code.
     * @param userType the user typecode to query for.
     * @return true if this datastore can handle the given user type.
     */
    public boolean handlesUserType(UserTypeCode userType)
        throws WebADEException;

    /**
     * This method returns the directory code that is associated to this usertype.
     * @param userType the user typecode to query for.
     * @return the source directory associated with the given user type.
     */
    public String getSourceDirectoryForUserType(UserTypeCode userType)
        throws WebADEException;

    /**
     * This method returns the user type that is associated with this directory code.
     * @param sourceDirectory the source directory to query for.
     * @return the code that maps back to the user type.
     */
    public UserTypeCode getUserTypeForSourceDirectory(String sourceDirectory)
        throws WebADEException;

    /**
     * This method returns the string representation of the supported directory code.
     * @return the string representation of the supported directory code.
     */
    public String[] getSupportedSourceDirectories()
        throws WebADEException;

    /**
     * This method returns the user types currently supported by this datastore.
     * @return the supported user types.
     */
    public UserTypeCode[] getSupportedUserTypes()
        throws WebADEException;

    /**
     * This method will be used to shutdown any extensions as a result of the web application shutting
     * down, so that they can release any resources that they might be holding onto, such as sessions.
     * @exception SecurityException if an untrusted source is trying to shutdown the datastore.
     */
    public void shutdown()
        throws SecurityException;

    /* Public Preference Methods  */
    /*
     ************************************************************************************
     */

     public Preferences getUserPreferences(long id) throws WebADEException;

     /**
      * Role is looked up by its code string and the result is an array of User, unlike the
      * UserCredentials-based methods above.
      */
     public User[] getUsersByRole(String roleCode) throws WebADEException;
     /**
      * The id here is an organization id, the same long type that loadOrganization takes.
      */
     public User[] getUsersByOrganization(long id) throws WebADEException;
     /**
      * Narrows getUsersByRole to a single organization given by its id.
      */
     public User[] getUsersByRoleAndOrganization(String roleCode,long orgId) throws WebADEException;
     /**
      * The user id is passed as a String.
      */
     public User getUserById( String userId) throws WebADEException;
     /**
      * The GUID is passed as a plain String here, whereas isUserInGroups(UserCredentials, GUID[])
      * uses the GUID type.
      */
     public User getUserByGUID( String guid) throws WebADEException;


    /* Groups methods.  ********************************************************************************************
     ************************************************************************************
     */
     public List getGroupSearchMetadata();
     /**
      * Group is looked up by a String GUID.
      */
     public Group getGroupByGUID( String guid) throws WebADEException;
     /**
      * The returned List is untyped, so callers must cast its elements.
      */
     public List findGroups(GroupSearchObject groupSO) throws WebADEException;
     /**
      * Overloads isUserInGroups(UserCredentials, GUID[]) with User and String values; both return
      * only the subset of the given groups.
      */
     public String[] isUserInGroups(User user, String[] groups) throws WebADEException;
     
     /**
      * User-based overload of getUserDefaultOrganization(UserCredentials); implementations must
      * provide both.
      */
     public Organization getUserDefaultOrganization(User user) throws WebADEException;
     /**
      * User-based overload of setUserDefaultOrganization(UserCredentials, Organization).
      */
     public void setUserDefaultOrganization(User user, Organization org) throws WebADEException;


     /**
      * Takes the same UserSearchObject as findWebADEUsers but returns a List instead of an array.
      */
     public List findUsers(UserSearchObject searchObject) throws WebADEException;
     /**
      * User-based overload of hasUserAcceptedAgreement(UserCredentials, String).
      */
     public boolean hasUserAcceptedAgreement(User user, String agreementCode) throws WebADEException;
     /**
      * User-based overload of setUserAcceptedAgreement(UserCredentials, String, boolean).
      */
     public void setUserAcceptedAgreement(User user, String agreementCode, boolean accepted) throws WebADEException;

}
