/*
 * Implements the WebADE datastore by running SQL directly against the WebADE tables for one
 * application, whose acronym scopes almost every query. init must run first, because it supplies
 * the application code, environment, WDE preferences and connection pool that every later call
 * reads. All reads go through query and all writes through update, and each borrows its own pooled
 * connection per statement, so multi-step writes such as delete-then-insert run as separate
 * statements. Users come from queryUsers, which builds each EUser with the application roles it
 * holds through direct or group grants. loadApplicationConfig caches the configuration, which
 * getPublicWebADEPermissions later reuses.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ApplicationConfig;
import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.preferences.util.WebADEPreferenceUtils;
import ca.bc.gov.webade.security.SecurityUtils;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;
import ca.bc.gov.webade.user.provider.legacy.LegacyBusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.provider.legacy.LegacyGovernmentUserSearchQuery;
import ca.bc.gov.webade.user.provider.legacy.LegacyUserSearchQueryProxy;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The WebADE datastore over the WebADE database schema (webade-schema.sql), reached through the
 * WebADE connection pool it is initialised with.
 */
public class WebADEDatabaseDatastore implements WebADEDatastore, Serializable {

    private static final long serialVersionUID = -6204315866218394216L;

    /**
     * Ends with WHERE so that callers append a condition. The select order fixes the row indexes 0
     * to 9 that queryUsers reads, so adding or moving a column means changing those indexes too.
     */
    private static final String USER_SELECT = "SELECT u.EUSER_ID, u.USER_GUID, u.USER_TYPE_CODE, "
        + "t.SOURCE_DIRECTORY, u.ACCOUNT_NAME, u.FIRST_NAME, u.MIDDLE_INITIAL, u.LAST_NAME, "
        + "u.EMAIL_ADDRESS, u.PHONE_NUMBER FROM WEBADE_USER u JOIN WEBADE_USER_TYPE t "
        + "ON t.USER_TYPE_CODE = u.USER_TYPE_CODE WHERE ";

    /** Role, organization and user of every grant, group grants resolved to their members. */
    private static final String AUTHORIZATION_SELECT = "SELECT ROLE_NAME, ORGANIZATION_ID, "
        + "USER_GUID FROM (SELECT ROLE_NAME, ORGANIZATION_ID, USER_GUID FROM WEBADE_AUTHORIZATION "
        + "WHERE APPLICATION_ACRONYM = ? AND USER_GUID IS NOT NULL UNION SELECT a.ROLE_NAME, "
        + "a.ORGANIZATION_ID, m.USER_GUID FROM WEBADE_AUTHORIZATION a JOIN WEBADE_GROUP_MEMBER m "
        + "ON m.GROUP_GUID = a.GROUP_GUID WHERE a.APPLICATION_ACRONYM = ?) g WHERE 1 = 1";

    private static Log log = LogFactory.getLog(WebADEDatabaseDatastore.class);

    /**
     * Bound as APPLICATION_ACRONYM in nearly every statement; changing it through
     * setApplicationCode retargets all later queries at once.
     */
    private String applicationCode;
    private String environment;
    private WebADEPreferences webadePreferences;
    /**
     * Transient, so a deserialized instance has no pool, and every database call fails until init
     * supplies one again.
     */
    private transient WebADEConnectionCache cache;
    /** The configuration last loaded: the WDE preferences it comes from are fixed by init. */
    private transient ApplicationConfig applicationConfig;

    /**
     * Initialises the datastore for an application.
     *
     * @param applicationCode the application code.
     * @param environment the environment that the connection details name.
     * @param prefs the application's WDE preferences.
     * @param cache the WebADE connection pool.
     */
    public void init(String applicationCode, String environment, WebADEPreferences prefs,
        WebADEConnectionCache cache) {
        // Only stores the arguments and runs no query, so an unknown application code or a bad
        // pool surfaces on the first call that touches the database.
        this.applicationCode = applicationCode;
        this.environment = environment;
        this.webadePreferences = prefs;
        this.cache = cache;
    }

    /**
     * Does not clear applicationConfig, so getPublicWebADEPermissions keeps using a configuration
     * loaded for the earlier code until loadApplicationConfig runs again.
     */
    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    /**
     * @return the application's WDE preferences.
     */
    public WebADEPreferences getWebADEPreferences() {
        return webadePreferences;
    }

    /**
     * @return the WebADE connection pool, handed to extensions.
     */
    public WebADEConnectionCache getConnectionProxy() {
        return cache;
    }

    /* ------------------------------ Preferences ------------------------------ */

    public Preferences getGlobalPreferences() throws WebADEException {
        return WebADEPreferenceUtils.toPreferences(getWebADEGlobalPreferences());
    }

    public WebADEPreferences getWebADEGlobalPreferences() throws WebADEException {
        // GLOBAL preferences are not scoped to the application or a user, so loadPreferences adds
        // no further filter and never binds the null GUID.
        return loadPreferences(WebADEPreferenceTypeFactory.GLOBAL, null);
    }

    public Preferences getApplicationPreferences() throws WebADEException {
        return WebADEPreferenceUtils.toPreferences(getWebADEApplicationPreferences());
    }

    public WebADEPreferences getWebADEApplicationPreferences() throws WebADEException {
        return loadPreferences(WebADEPreferenceTypeFactory.APPLICATION, null);
    }

    public WebADEPreferences getWebADEExtensionPreferences() throws WebADEException {
        return loadPreferences(WebADEPreferenceTypeFactory.EXTENSION, null);
    }

    public Preferences getUserPreferences(UserCredentials userCredentials)
        throws WebADEException {
        return WebADEPreferenceUtils.toPreferences(getWebADEUserPreferences(userCredentials));
    }

    public Preferences getUserPreferences(long id) throws WebADEException {
        EUser user = getUserByEUserId(id);
        // An unknown euser id gives null credentials, and getUserGuid turns those into a null
        // GUID. The USER_GUID = ? test never matches a null in SQL, so the result is an empty
        // preference set rather than an error.
        return getUserPreferences(user == null ? null : user.getUserInfo().getUserCredentials());
    }

    public WebADEPreferences getWebADEUserPreferences(UserCredentials userCredentials)
        throws WebADEException {
        // The GUID comes from the credentials when they carry one, otherwise from a lookup by
        // source directory and account name. An unknown user gives empty preferences.
        return loadPreferences(WebADEPreferenceTypeFactory.USER, getUserGuid(userCredentials));
    }

    /**
     * Replaces the user's stored preferences for this application with the given ones.
     */
    public WebADEPreferences saveWebADEUserPreferences(UserCredentials userCredentials,
        WebADEPreferences prefs) throws WebADEException {
        // Resolved first, so an unknown user throws before any stored preference is deleted.
        String userGuid = getRequiredUserGuid(userCredentials);
        // Deleting every stored user preference of this application first makes the loop replace
        // the set rather than merge with it. The delete and each insert borrow separate
        // connections.
        update("DELETE FROM WEBADE_PREFERENCE WHERE PREFERENCE_TYPE_CODE = ? "
            + "AND APPLICATION_ACRONYM = ? AND USER_GUID = ?",
            new Object[] {AppPreferences.TYPE_USER, applicationCode, userGuid});
        // An empty preference list leaves the user with no stored preferences.
        for (Iterator i = prefs.getPreferences().iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            update("INSERT INTO WEBADE_PREFERENCE (PREFERENCE_TYPE_CODE, APPLICATION_ACRONYM, "
                + "USER_GUID, PREFERENCE_SUB_TYPE, PREFERENCE_SET_NAME, PREFERENCE_NAME, "
                + "PREFERENCE_VALUE) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {
                    AppPreferences.TYPE_USER, applicationCode, userGuid,
                    pref.getPreferenceSubType(), pref.getPreferenceSetName(),
                    pref.getPreferenceName(), pref.getPreferenceValue()});
        }
        // Re-reads the rows just written, so the result carries the stored order by PREFERENCE_ID
        // rather than being the argument itself.
        return getWebADEUserPreferences(userCredentials);
    }

    /* ------------------------ Environment and config ------------------------- */

    public String getJavaEnvironment() {
        // Returns the value given to init; unlike getDatastoreEnvironment, it runs no query.
        return environment;
    }

    public String getDatastoreEnvironment() throws WebADEException {
        List rows = query("SELECT ENVIRONMENT_CODE FROM WEBADE_ENVIRONMENT", new Object[0]);
        // Takes the first row of an unordered select, or null when WEBADE_ENVIRONMENT is empty.
        return rows.isEmpty() ? null : (String) ((Object[]) rows.get(0))[0];
    }

    /**
     * Validates the WDE preferences and builds the configuration from them; the system-user set
     * names the anonymous user by user type code and account name.
     *
     * @throws WebADEException if the application code is unknown or the preferences are invalid.
     */
    public ApplicationConfig loadApplicationConfig() throws WebADEException {
        // Its boolean result is ignored, so a disabled application still loads its configuration.
        isApplicationEnabled(); // throws for an unknown application code
        AppPreferences.validateApplicationPreferences(
            WebADEPreferenceUtils.toPreferences(webadePreferences));
        // Collects the system-user set as name to value; a name given twice keeps the value that
        // comes later in the set.
        Map systemUser = new HashMap();
        List set = webadePreferences.getPreferenceSet(AppPreferences.APPLICATION_CONFIG_SUBTYPE,
            AppPreferences.SYSTEM_USER_PREF_SET_NAME);
        for (Iterator i = set.iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            systemUser.put(pref.getPreferenceName(), pref.getPreferenceValue());
        }
        // The type code preference is turned into a source directory through WEBADE_USER_TYPE. A
        // missing preference or an unknown code gives a null directory.
        String directory = (String) getUserTypes().get(
            systemUser.get(AppPreferences.SYSTEM_USER_TYPE_CODE_PREF_NAME));
        String account = (String) systemUser.get(AppPreferences.SYSTEM_USER_ACCOUNT_PREF_NAME);
        // For directory DIR and account acct the id is DIR\acct, the form toCredentials splits
        // again. If either part is missing, the id is null and the application has no anonymous
        // user.
        String systemUserId = directory == null || account == null ? null
            : directory + "\\" + account;
        // Kept in the field so that getPublicWebADEPermissions need not reload it.
        applicationConfig = new ApplicationConfig(webadePreferences, systemUserId);
        return applicationConfig;
    }

    public void loadExtension(String extClassName, Application application)
        throws WebADEException, WebADEExtensionException {
        ExtensionFactory.createExtension(extClassName, application);
    }

    public boolean isApplicationEnabled() throws WebADEException {
        List rows = query("SELECT ENABLED_IND FROM WEBADE_APPLICATION WHERE APPLICATION_ACRONYM = ?",
            new Object[] {applicationCode});
        // A missing row is an error rather than false, and loadApplicationConfig relies on this to
        // reject an unknown code.
        if (rows.isEmpty()) {
            throw new WebADEException("Unknown application " + applicationCode);
        }
        // Only an exact Y counts as enabled, so N, null or any other value gives false.
        return "Y".equals(((Object[]) rows.get(0))[0]);
    }

    public void setApplicationEnabled(boolean enabled) throws WebADEException {
        // Writes Y or N, the two values isApplicationEnabled tells apart.
        update("UPDATE WEBADE_APPLICATION SET ENABLED_IND = ? WHERE APPLICATION_ACRONYM = ?",
            new Object[] {enabled ? "Y" : "N", applicationCode});
    }

    public Role[] getApplicationRoles() throws WebADEException {
        // A LinkedHashMap keeps the roles in the ORDER BY ROLE_NAME order of the first query,
        // which becomes the order of the returned array.
        Map actionsByRole = new LinkedHashMap();
        List rows = query("SELECT ROLE_NAME FROM WEBADE_ROLE WHERE APPLICATION_ACRONYM = ? "
            + "ORDER BY ROLE_NAME", new Object[] {applicationCode});
        for (Iterator i = rows.iterator(); i.hasNext();) {
            // Every role gets an action list up front, so a role with no actions still appears,
            // with an empty array.
            actionsByRole.put(((Object[]) i.next())[0], new ArrayList());
        }
        rows = query("SELECT ROLE_NAME, ACTION_NAME, PRIVILEGED_IND FROM WEBADE_ROLE_ACTION "
            + "WHERE APPLICATION_ACRONYM = ? ORDER BY ACTION_NAME", new Object[] {applicationCode});
        for (Iterator i = rows.iterator(); i.hasNext();) {
            // Each action row's ROLE_NAME must also exist in WEBADE_ROLE for this application,
            // since its list is looked up from the map the first query filled. Actions are added
            // in ACTION_NAME order.
            Object[] row = (Object[]) i.next();
            ((List) actionsByRole.get(row[0])).add(new Action((String) row[1], "Y".equals(row[2])));
        }
        List roles = new ArrayList();
        for (Iterator i = actionsByRole.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            List actions = (List) entry.getValue();
            roles.add(new Role((String) entry.getKey(),
                (Action[]) actions.toArray(new Action[actions.size()])));
        }
        return (Role[]) roles.toArray(new Role[roles.size()]);
    }

    /**
     * @return the pool settings of the config item, or null when it has none.
     */
    public Properties getPooledResourceProperties(String configItemIdentifier)
        throws WebADEException {
        // Rows are property name and value pairs for one config item of this application.
        List rows = query("SELECT PROPERTY_NAME, PROPERTY_VALUE FROM WEBADE_POOLED_RESOURCE "
            + "WHERE APPLICATION_ACRONYM = ? AND CONFIG_ITEM_IDENTIFIER = ?",
            new Object[] {applicationCode, configItemIdentifier});
        // Null, not an empty Properties, tells the caller the item has no pooled settings.
        if (rows.isEmpty()) {
            return null;
        }
        Properties props = new Properties();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            // A repeated property name keeps the last row's value. PROPERTY_VALUE must not be
            // null, because Properties rejects null values.
            props.setProperty((String) row[0], (String) row[1]);
        }
        return props;
    }

    /**
     * @return the actions of the application; an action is privileged if a role maps it so.
     */
    public Action[] getApplicationActions() throws WebADEException {
        // MAX over PRIVILEGED_IND picks Y over N, so an action marked privileged by any one role
        // is privileged. The LEFT JOIN keeps actions with no role mapping; their MAX is null, so
        // they count as not privileged.
        List rows = query("SELECT a.ACTION_NAME, MAX(ra.PRIVILEGED_IND) FROM WEBADE_ACTION a "
            + "LEFT JOIN WEBADE_ROLE_ACTION ra ON ra.APPLICATION_ACRONYM = a.APPLICATION_ACRONYM "
            + "AND ra.ACTION_NAME = a.ACTION_NAME WHERE a.APPLICATION_ACRONYM = ? "
            + "GROUP BY a.ACTION_NAME ORDER BY a.ACTION_NAME", new Object[] {applicationCode});
        // The array follows the ORDER BY ACTION_NAME order of the rows.
        Action[] actions = new Action[rows.size()];
        for (int i = 0; i < actions.length; i++) {
            Object[] row = (Object[]) rows.get(i);
            actions[i] = new Action((String) row[0], "Y".equals(row[1]));
        }
        return actions;
    }

    /**
     * Shuts down the datastore, closing its pool. Only the application may call it.
     */
    public void shutdown() throws SecurityException {
        // SecurityUtils.checkStackCallAccess is given the current call stack and
        // WebADEDatabaseApplication. When it reports false, the pool is left open and the
        // SecurityException is thrown instead.
        if (!SecurityUtils.checkStackCallAccess(new Throwable().getStackTrace(),
            new Class[] {WebADEDatabaseApplication.class})) {
            throw new SecurityException("Only the application may shut down its datastore.");
        }
        // After this, later queries and updates still go to the same closed cache; nothing here
        // reopens it.
        cache.close();
    }

    /* ------------------------- Users and permissions ------------------------- */

    /**
     * @return the roles of the anonymous user, or none when the application has none.
     */
    public WebADEUserPermissions getPublicWebADEPermissions() throws WebADEException {
        // Reuses the cached configuration when loadApplicationConfig has already run; otherwise
        // loading it also caches it.
        ApplicationConfig config =
            applicationConfig != null ? applicationConfig : loadApplicationConfig();
        // toCredentials yields null when the configuration has no anonymous user id, or has one
        // not in SOURCE_DIRECTORY\account form.
        UserCredentials anonymous = toCredentials(config.getAnonymousUser());
        // Without an anonymous user the result has null credentials and no roles, rather than an
        // error.
        return anonymous == null ? new WebADEUserPermissions(null, new Role[0])
            : getWebADEUserPermissions(anonymous);
    }

    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials)
        throws WebADEException {
        return getWebADEUserPermissions(userCredentials, false);
    }

    /**
     * @return the roles granted to the user, directly or through a group; the credentials are
     * the stored ones when the user is known.
     */
    public WebADEUserPermissions getWebADEUserPermissions(UserCredentials userCredentials,
        boolean refreshFlag) throws WebADEException {
        EUser user = findUser(userCredentials);
        // An unknown user gets back the credentials passed in with no roles, not an exception.
        if (user == null) {
            return new WebADEUserPermissions(userCredentials, new Role[0]);
        }
        return user.getWebADEUserPermissions();
    }

    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials)
        throws WebADEException {
        return getWebADEUserInfo(userCredentials, false);
    }

    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean refreshFlag)
        throws WebADEException {
        EUser user = findUser(userCredentials);
        // Null for a user the datastore does not hold.
        return user == null ? null : user.getUserInfo();
    }

    /**
     * @param userId SOURCE_DIRECTORY\account.
     * @return the user, or null.
     */
    public User getUserById(String userId) throws WebADEException {
        // An id without a source directory and an account on either side of a backslash gives null
        // without any query.
        UserCredentials creds = toCredentials(userId);
        return creds == null ? null : findUser(creds);
    }

    /**
     * @param guid the GUID, in Microsoft form or as 32 hex digits.
     * @return the user, or null.
     */
    public User getUserByGUID(String guid) throws WebADEException {
        // Only the GUID is set, so findUser looks the user up by GUID alone.
        UserCredentials creds = new UserCredentials();
        creds.setUserGuid(new GUID(guid));
        return findUser(creds);
    }

    /**
     * @return the user of that euser id, or null.
     */
    public EUser getUserByEUserId(long euserId) throws WebADEException {
        // The first match in EUSER_ID order is returned, or null.
        List users = queryUsers("u.EUSER_ID = ?", new Object[] {new Long(euserId)});
        return users.isEmpty() ? null : (EUser) users.get(0);
    }

    /* ------------------------------ User search ------------------------------ */

    /**
     * @return one UserSearchObject per user type of the datastore.
     */
    public List getUserSearchMetadata() {
        // Errors loading the user types are logged and swallowed, so a failure yields an empty
        // list rather than an exception.
        List metadata = new ArrayList();
        try {
            // Only types that UserTypeCode recognises are returned, so a code unknown to it gets
            // no search object.
            UserTypeCode[] types = getSupportedUserTypes();
            for (int i = 0; i < types.length; i++) {
                metadata.add(new UserSearchObject(types[i]));
            }
        } catch (WebADEException e) {
            log.error("Error loading the user types.", e);
        }
        return metadata;
    }

    public UserSearchQuery createUserSearchQuery(UserTypeCode userTypeCode)
        throws WebADEException {
        // Null, or a type with no WEBADE_USER_TYPE row, is rejected before any query object is
        // built.
        if (!handlesUserType(userTypeCode)) {
            throw new WebADEException("Searching for user type '" + userTypeCode
                + "' is not supported");
        }
        UserSearchObject object = new UserSearchObject(userTypeCode);
        // Government and business partner types get their own query classes; every other supported
        // type gets the plain proxy around the same UserSearchObject.
        if (UserTypeCode.GOVERNMENT.equals(userTypeCode)) {
            return new LegacyGovernmentUserSearchQuery(object);
        } else if (UserTypeCode.BUSINESS_PARTNER.equals(userTypeCode)) {
            return new LegacyBusinessPartnerUserSearchQuery(object);
        }
        return new LegacyUserSearchQueryProxy(object);
    }

    public WebADEUserInfo[] findUsers(UserSearchQuery query) throws WebADEException {
        // Only LegacyUserSearchQueryProxy instances carry the UserSearchObject that the SQL search
        // needs, so any other UserSearchQuery is refused.
        if (!(query instanceof LegacyUserSearchQueryProxy)) {
            throw new WebADEException("The query was not created by this datastore.");
        }
        return findWebADEUsers(((LegacyUserSearchQueryProxy) query).getUserSearchObject());
    }

    public WebADEUserInfo[] findWebADEUsers(UserSearchObject searchObject)
        throws WebADEException {
        // Calls the UserSearchObject overload, whose List holds EUser, and keeps only each user's
        // info.
        List users = findUsers(searchObject);
        WebADEUserInfo[] infos = new WebADEUserInfo[users.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = ((EUser) users.get(i)).getUserInfo();
        }
        return infos;
    }

    /**
     * @return the users of the search object's type whose attributes match the values set.
     */
    public List findUsers(UserSearchObject searchObject) throws WebADEException {
        // The user type test is always present, so each later condition can begin with AND.
        StringBuffer where = new StringBuffer("u.USER_TYPE_CODE = ?");
        List params = new ArrayList();
        params.add(searchObject.getDirectoryUserType().getCodeValue());
        // Each attribute with a search value adds one condition and one parameter, in the same
        // order. For example, a last name of Sm with a trailing wildcard adds AND u.LAST_NAME LIKE
        // ? bound to Sm%. With no values set, the search returns every user of the type.
        addCondition(where, params, "u.ACCOUNT_NAME", searchObject.getUserId());
        addCondition(where, params, "u.FIRST_NAME", searchObject.getFirstName());
        addCondition(where, params, "u.LAST_NAME", searchObject.getLastName());
        addCondition(where, params, "u.MIDDLE_INITIAL", searchObject.getMiddleInitial());
        addCondition(where, params, "u.EMAIL_ADDRESS", searchObject.getEmailAddress());
        addCondition(where, params, "u.PHONE_NUMBER", searchObject.getPhoneNumber());
        return queryUsers(where.toString(), params.toArray());
    }

    /* ----------------------- User types and directories ---------------------- */

    public boolean handlesSourceDirectory(String sourceDirectory) throws WebADEException {
        // Each call reads WEBADE_USER_TYPE afresh; nothing is cached between calls.
        return getUserTypes().containsValue(sourceDirectory);
    }

    public boolean handlesUserType(UserTypeCode userType) throws WebADEException {
        // Null returns false without a query.
        return userType != null && getUserTypes().containsKey(userType.getCodeValue());
    }

    public String getSourceDirectoryForUserType(UserTypeCode userType) throws WebADEException {
        // Unknown codes give null; a null type is not accepted, since getCodeValue is called on
        // it.
        return (String) getUserTypes().get(userType.getCodeValue());
    }

    public UserTypeCode getUserTypeForSourceDirectory(String sourceDirectory)
        throws WebADEException {
        // Scans in code order and returns the first type mapped to the directory, so when several
        // codes share a directory the lowest code wins. No match gives null.
        for (Iterator i = getUserTypes().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue().equals(sourceDirectory)) {
                return UserTypeCode.getUserTypeCode((String) entry.getKey());
            }
        }
        return null;
    }

    public String[] getSupportedSourceDirectories() throws WebADEException {
        // Directories come in code order, and one shared by several types appears once per type.
        return (String[]) getUserTypes().values().toArray(new String[0]);
    }

    public UserTypeCode[] getSupportedUserTypes() throws WebADEException {
        List codes = new ArrayList();
        for (Iterator i = getUserTypes().keySet().iterator(); i.hasNext();) {
            // Codes for which getUserTypeCode returns null are dropped rather than returned as
            // null entries.
            UserTypeCode type = UserTypeCode.getUserTypeCode((String) i.next());
            if (type != null) {
                codes.add(type);
            }
        }
        return (UserTypeCode[]) codes.toArray(new UserTypeCode[codes.size()]);
    }

    /* --------------------------------- Groups -------------------------------- */

    /**
     * @return the given groups that the user is a member of.
     */
    public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] guids)
        throws WebADEException {
        // An unknown user gives a null GUID, which matches no membership row, so the result is
        // empty. Membership is tested with GUID equality through List.contains.
        List memberOf = getUserGroups(getUserGuid(userCredentials));
        List result = new ArrayList();
        // The result keeps the caller's order, and a GUID given twice appears twice if the user is
        // a member.
        for (int i = 0; i < guids.length; i++) {
            if (memberOf.contains(guids[i])) {
                result.add(guids[i]);
            }
        }
        return (GUID[]) result.toArray(new GUID[result.size()]);
    }

    public String[] isUserInGroups(User user, String[] groups) throws WebADEException {
        // A user id not in SOURCE_DIRECTORY\account form gives null credentials, and so no groups.
        List memberOf = getUserGroups(getUserGuid(toCredentials(user.getUserId())));
        List result = new ArrayList();
        for (int i = 0; i < groups.length; i++) {
            // Each name is parsed as a GUID for the comparison, but the caller's own strings are
            // returned, so their spelling is kept.
            if (memberOf.contains(new GUID(groups[i]))) {
                result.add(groups[i]);
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public Group getGroupByGUID(String guid) throws WebADEException {
        // Parsed first so that the lookup binds GUID.toString(), the same form the other GUID
        // columns are queried with, whatever form the caller used.
        GUID groupGuid = new GUID(guid);
        List rows = query("SELECT GROUP_NAME FROM WEBADE_GROUP WHERE GROUP_GUID = ?",
            new Object[] {groupGuid.toString()});
        return rows.isEmpty() ? null : new Group(groupGuid, (String) ((Object[]) rows.get(0))[0]);
    }

    public List getGroupSearchMetadata() {
        List metadata = new ArrayList();
        // Groups are searched by name only, so one search object covers them all.
        metadata.add(new GroupSearchObject());
        return metadata;
    }

    /**
     * @return the groups whose names match, a List of Group.
     */
    public List findGroups(GroupSearchObject groupSO) throws WebADEException {
        // The always-true 1 = 1 lets addCondition prefix AND. With no name set, every group is
        // returned, ordered by name.
        StringBuffer where = new StringBuffer("1 = 1");
        List params = new ArrayList();
        addCondition(where, params, "GROUP_NAME", groupSO.getGroupName());
        List rows = query("SELECT GROUP_GUID, GROUP_NAME FROM WEBADE_GROUP WHERE " + where
            + " ORDER BY GROUP_NAME", params.toArray());
        List groups = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            groups.add(new Group(new GUID((String) row[0]), (String) row[1]));
        }
        return groups;
    }

    /* ----------------------------- Organizations ----------------------------- */

    public OrganizationSearchObject getOrganizationSearchMetadata() {
        return new OrganizationSearchObject();
    }

    public Organization loadOrganization(long organizationId) throws WebADEException {
        // A missing organization gives null.
        List orgs = queryOrganizations("ORGANIZATION_ID = ?",
            new Object[] {new Long(organizationId)});
        return orgs.isEmpty() ? null : (Organization) orgs.get(0);
    }

    /**
     * @return the organizations whose names match, a List of Organization.
     */
    public List findOrganizations(OrganizationSearchObject organizationSearchObject)
        throws WebADEException {
        // As in findGroups, 1 = 1 lets addCondition prefix AND, and with no name every
        // organization is returned in id order.
        StringBuffer where = new StringBuffer("1 = 1");
        List params = new ArrayList();
        addCondition(where, params, "ORGANIZATION_NAME",
            organizationSearchObject.getOrganizationName());
        return queryOrganizations(where.toString(), params.toArray());
    }

    public Organization getUserDefaultOrganization(UserCredentials userCredentials)
        throws WebADEException {
        // The default is stored per application and user. An unknown user gives a null GUID, which
        // matches nothing, so the result is null.
        List orgs = queryOrganizations("ORGANIZATION_ID IN (SELECT ORGANIZATION_ID FROM "
            + "WEBADE_USER_DEFAULT_ORGANIZATION WHERE APPLICATION_ACRONYM = ? AND USER_GUID = ?)",
            new Object[] {applicationCode, getUserGuid(userCredentials)});
        return orgs.isEmpty() ? null : (Organization) orgs.get(0);
    }

    /**
     * @throws SecurityException if the user holds no authorization in the organization.
     */
    public void setUserDefaultOrganization(UserCredentials userCredentials,
        Organization organization) throws WebADEException {
        // Throws for an unknown user before anything is checked or written.
        String userGuid = getRequiredUserGuid(userCredentials);
        // Any authorization of the user in that organization is enough to allow it as the default,
        // whether direct or through a group and for any role.
        if (getAuthorizations(null, new Long(organization.getId()), userGuid).isEmpty()) {
            throw new SecurityException("User " + userCredentials
                + " is not authorized in organization " + organization);
        }
        // Delete then insert keeps at most one default per user and application; the two
        // statements run on separate connections.
        update("DELETE FROM WEBADE_USER_DEFAULT_ORGANIZATION WHERE APPLICATION_ACRONYM = ? "
            + "AND USER_GUID = ?", new Object[] {applicationCode, userGuid});
        update("INSERT INTO WEBADE_USER_DEFAULT_ORGANIZATION (APPLICATION_ACRONYM, USER_GUID, "
            + "ORGANIZATION_ID) VALUES (?, ?, ?)",
            new Object[] {applicationCode, userGuid, new Long(organization.getId())});
    }

    public Organization getUserDefaultOrganization(User user) throws WebADEException {
        // A malformed user id gives null credentials, so the lookup finds nothing and returns
        // null.
        return getUserDefaultOrganization(toCredentials(user.getUserId()));
    }

    public void setUserDefaultOrganization(User user, Organization org) throws WebADEException {
        // A malformed user id gives null credentials, for which getRequiredUserGuid throws.
        setUserDefaultOrganization(toCredentials(user.getUserId()), org);
    }

    /* ------------------------------- Agreements ------------------------------ */

    public ElectronicAgreement getElectronicAgreement(String agreementCode)
        throws WebADEException {
        List rows = query("SELECT AGREEMENT_TITLE, AGREEMENT_TEXT FROM WEBADE_ELECTRONIC_AGREEMENT "
            + "WHERE APPLICATION_ACRONYM = ? AND AGREEMENT_CODE = ?",
            new Object[] {applicationCode, agreementCode});
        // Null when the application has no agreement with that code.
        if (rows.isEmpty()) {
            return null;
        }
        Object[] row = (Object[]) rows.get(0);
        return new ElectronicAgreement(agreementCode, (String) row[0], (String) row[1]);
    }

    public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, String agreementCode)
        throws WebADEException {
        // An unknown user gives a null GUID, which matches no row, so the answer is false.
        return !query("SELECT USER_GUID FROM WEBADE_AGREEMENT_ACCEPTANCE WHERE "
            + "APPLICATION_ACRONYM = ? AND AGREEMENT_CODE = ? AND USER_GUID = ?",
            new Object[] {applicationCode, agreementCode, getUserGuid(userCredentials)}).isEmpty();
    }

    public void setUserAcceptedAgreement(UserCredentials userCredentials, String agreementCode,
        boolean accepted) throws WebADEException {
        // One parameter array serves both statements because they bind the same three columns in
        // the same order. An unknown user throws here, before the delete.
        Object[] params = {applicationCode, agreementCode, getRequiredUserGuid(userCredentials)};
        // Deleting first means accepted = false removes any acceptance, and accepted = true never
        // leaves two rows.
        update("DELETE FROM WEBADE_AGREEMENT_ACCEPTANCE WHERE APPLICATION_ACRONYM = ? "
            + "AND AGREEMENT_CODE = ? AND USER_GUID = ?", params);
        if (accepted) {
            update("INSERT INTO WEBADE_AGREEMENT_ACCEPTANCE (APPLICATION_ACRONYM, AGREEMENT_CODE, "
                + "USER_GUID) VALUES (?, ?, ?)", params);
        }
    }

    public boolean hasUserAcceptedAgreement(User user, String agreementCode)
        throws WebADEException {
        return hasUserAcceptedAgreement(toCredentials(user.getUserId()), agreementCode);
    }

    public void setUserAcceptedAgreement(User user, String agreementCode, boolean accepted)
        throws WebADEException {
        setUserAcceptedAgreement(toCredentials(user.getUserId()), agreementCode, accepted);
    }

    /* ----------------------------- Authorizations ---------------------------- */

    /**
     * @param role the role, or null for any.
     * @param organization the organization, or null for any.
     * @return true if a role in an organization resolves to more than one user.
     */
    public boolean hasIndeterminateAuthorizations(Role role, Organization organization)
        throws WebADEException {
        // No user filter is passed, so isIndeterminate checks every grant of the role and
        // organization.
        return isIndeterminate(getAuthorizations(role == null ? null : role.getName(),
            organization == null ? null : new Long(organization.getId()), null));
    }

    /**
     * @param role the role, or null for any.
     * @param organization the organization, or null for any.
     * @param refreshCache whether to ignore indeterminate authorizations, as the application
     * passes it.
     * @return the credentials of the users holding the role and/or organization.
     */
    public UserCredentials[] getAuthorizedUsers(Role role, Organization organization,
        boolean refreshCache) throws IndeterminateAuthorizationsException, WebADEException {
        // refreshCache is passed as the flag that skips the indeterminate check, so true returns
        // users even when a role in an organization has several holders.
        List users = getAuthorizedUsers(role == null ? null : role.getName(),
            organization == null ? null : new Long(organization.getId()), refreshCache);
        UserCredentials[] creds = new UserCredentials[users.size()];
        for (int i = 0; i < creds.length; i++) {
            // Order follows the authorization rows, which are sorted by USER_GUID.
            creds[i] = ((EUser) users.get(i)).getUserInfo().getUserCredentials();
        }
        return creds;
    }

    public User[] getUsersByRole(String roleCode) throws WebADEException {
        // Passing false means these lookups throw IndeterminateAuthorizationsException when a role
        // in an organization has more than one user.
        return toUserArray(getAuthorizedUsers(roleCode, null, false));
    }

    public User[] getUsersByOrganization(long id) throws WebADEException {
        return toUserArray(getAuthorizedUsers(null, new Long(id), false));
    }

    public User[] getUsersByRoleAndOrganization(String roleCode, long orgId)
        throws WebADEException {
        return toUserArray(getAuthorizedUsers(roleCode, new Long(orgId), false));
    }

    /* -------------------------------- Helpers -------------------------------- */

    /**
     * @return the users of the matching authorizations, a List of EUser.
     */
    private List getAuthorizedUsers(String roleName, Long organizationId,
        boolean ignoreIndeterminate) throws WebADEException {
        // No user filter is applied, so every grant matching the role and organization is read.
        List authorizations = getAuthorizations(roleName, organizationId, null);
        if (!ignoreIndeterminate && isIndeterminate(authorizations)) {
            throw new IndeterminateAuthorizationsException("Role " + roleName
                + " in organization " + organizationId + " has indeterminate authorizations.");
        }
        List users = new ArrayList();
        for (Iterator i = authorizations.iterator(); i.hasNext();) {
            // Column 2 is USER_GUID. Each row costs a full user query with roles, and a GUID with
            // no user row is skipped.
            EUser user = findUserByGuid((String) ((Object[]) i.next())[2]);
            // A user holding several matching grants is listed once, compared with EUser.equals.
            if (user != null && !users.contains(user)) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * @return the grants as rows of role name, organization id and user GUID; null filters match
     * any.
     */
    private List getAuthorizations(String roleName, Long organizationId, String userGuid)
        throws WebADEException {
        // AUTHORIZATION_SELECT binds the application code twice, once in each branch of its UNION,
        // so those two parameters must come first.
        StringBuffer sql = new StringBuffer(AUTHORIZATION_SELECT);
        List params = new ArrayList();
        params.add(applicationCode);
        params.add(applicationCode);
        String[] columns = {"ROLE_NAME", "ORGANIZATION_ID", "USER_GUID"};
        Object[] values = {roleName, organizationId, userGuid};
        // Each non-null filter adds a condition on the outer select's columns. For role R and
        // organization 5, the SQL ends AND ROLE_NAME = ? AND ORGANIZATION_ID = ? with parameters
        // app, app, R, 5.
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                sql.append(" AND ").append(columns[i]).append(" = ?");
                params.add(values[i]);
            }
        }
        // Sorting by USER_GUID puts all rows of one user together.
        return query(sql.append(" ORDER BY USER_GUID").toString(), params.toArray());
    }

    /**
     * @return true if a role in an organization is held by more than one user.
     */
    private static boolean isIndeterminate(List authorizations) {
        // Maps each role and organization pair to the first user seen with it.
        Map firstUser = new HashMap();
        for (Iterator i = authorizations.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            // Grants without an organization are not counted.
            if (row[1] != null) {
                // The newline keeps role R1 in organization 0 apart from role R in organization
                // 10, which plain concatenation would merge into R10.
                Object key = row[0] + "\n" + row[1];
                Object previous = firstUser.put(key, row[2]);
                // For rows (R, 5, A) and (R, 5, B), the second put returns A, which differs from
                // B, so the result is true. A pair held by one user only stays false.
                if (previous != null && !previous.equals(row[2])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the given roles that are granted to the user.
     */
    private Role[] getUserRoles(String userGuid, Role[] roles) throws WebADEException {
        // Collects the names of every role the user holds in any organization, directly or through
        // a group.
        List held = new ArrayList();
        for (Iterator i = getAuthorizations(null, null, userGuid).iterator(); i.hasNext();) {
            held.add(((Object[]) i.next())[0]);
        }
        List result = new ArrayList();
        // Keeps the roles in the given order, dropping those the user does not hold.
        for (int i = 0; i < roles.length; i++) {
            if (held.contains(roles[i].getName())) {
                result.add(roles[i]);
            }
        }
        return (Role[]) result.toArray(new Role[result.size()]);
    }

    /**
     * @return the GUIDs of the user's groups, a List of GUID.
     */
    private List getUserGroups(String userGuid) throws WebADEException {
        List rows = query("SELECT GROUP_GUID FROM WEBADE_GROUP_MEMBER WHERE USER_GUID = ?",
            new Object[] {userGuid});
        List guids = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            // Each stored GUID string is parsed so that isUserInGroups can compare GUID objects.
            guids.add(new GUID((String) ((Object[]) i.next())[0]));
        }
        return guids;
    }

    /**
     * @return user type code to source directory, in code order.
     */
    private Map getUserTypes() throws WebADEException {
        // A LinkedHashMap keeps the ORDER BY USER_TYPE_CODE order, which is the order every user
        // type lookup scans and returns.
        Map types = new LinkedHashMap();
        List rows = query("SELECT USER_TYPE_CODE, SOURCE_DIRECTORY FROM WEBADE_USER_TYPE "
            + "ORDER BY USER_TYPE_CODE", new Object[0]);
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            types.put(row[0], row[1]);
        }
        return types;
    }

    private WebADEPreferences loadPreferences(WebADEPreferenceType type, String userGuid)
        throws WebADEException {
        StringBuffer sql = new StringBuffer("SELECT PREFERENCE_SUB_TYPE, PREFERENCE_SET_NAME, "
            + "PREFERENCE_NAME, PREFERENCE_VALUE FROM WEBADE_PREFERENCE "
            + "WHERE PREFERENCE_TYPE_CODE = ?");
        List params = new ArrayList();
        params.add(type.getPreferenceType());
        // The type is compared by identity with the factory constants, so it must be one of those
        // instances. Every type except GLOBAL is scoped to the application.
        if (type != WebADEPreferenceTypeFactory.GLOBAL) {
            sql.append(" AND APPLICATION_ACRONYM = ?");
            params.add(applicationCode);
        }
        // User preferences also filter on the GUID; a null GUID matches no row, giving an empty
        // set.
        if (type == WebADEPreferenceTypeFactory.USER) {
            sql.append(" AND USER_GUID = ?");
            params.add(userGuid);
        }
        // Preferences are added in PREFERENCE_ID order.
        List rows = query(sql.append(" ORDER BY PREFERENCE_ID").toString(), params.toArray());
        WebADEPreferences prefs = new WebADEPreferences(type);
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            prefs.addPreference(new WebADEPreference((String) row[0], (String) row[1],
                (String) row[2], (String) row[3]));
        }
        return prefs;
    }

    private List queryOrganizations(String where, Object[] params) throws WebADEException {
        List rows = query("SELECT ORGANIZATION_ID, ORGANIZATION_NAME FROM WEBADE_ORGANIZATION "
            + "WHERE " + where + " ORDER BY ORGANIZATION_ID", params);
        List orgs = new ArrayList();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            // The id is read through Number, so any numeric type the driver returns can be
            // converted to long.
            orgs.add(new Organization(((Number) row[0]).longValue(), (String) row[1]));
        }
        return orgs;
    }

    /**
     * Adds a condition on the column for an attribute with a search value, placing wildcards as
     * its option says.
     */
    private static void addCondition(StringBuffer where, List params, String column,
        TextSearchAttribute attribute) {
        String value = attribute.getSearchValue();
        // An attribute with no search value adds nothing.
        if (value == null) {
            return;
        }
        // NO_WILDCARD gives an exact = test; every other option uses LIKE.
        int option = attribute.getWildcardOption();
        if (option == TextSearchAttribute.NO_WILDCARD) {
            where.append(" AND ").append(column).append(" = ?");
            params.add(value);
            return;
        }
        where.append(" AND ").append(column).append(" LIKE ?");
        // An option that is none of BEFORE, AFTER or BOTH still uses LIKE but adds no percent
        // sign. For Sm, BOTH binds %Sm% and BEFORE binds %Sm. Any % or _ inside the value also
        // acts as a LIKE wildcard.
        boolean before = option == TextSearchAttribute.WILDCARD_BEFORE
            || option == TextSearchAttribute.WILDCARD_BOTH;
        boolean after = option == TextSearchAttribute.WILDCARD_AFTER
            || option == TextSearchAttribute.WILDCARD_BOTH;
        params.add((before ? "%" : "") + value + (after ? "%" : ""));
    }

    /**
     * @return the user the credentials name by GUID, or by source directory and account name.
     */
    private EUser findUser(UserCredentials creds) throws WebADEException {
        // A GUID in the credentials wins; the source directory and account name are used only when
        // it is absent.
        if (creds.getUserGuid() != null) {
            return findUserByGuid(creds.getUserGuid().toString());
        }
        List users = queryUsers("t.SOURCE_DIRECTORY = ? AND u.ACCOUNT_NAME = ?",
            new Object[] {creds.getSourceDirectory(), creds.getAccountName()});
        // If several rows share a directory and account, the first match in EUSER_ID order is
        // returned.
        return users.isEmpty() ? null : (EUser) users.get(0);
    }

    private EUser findUserByGuid(String userGuid) throws WebADEException {
        List users = queryUsers("u.USER_GUID = ?", new Object[] {userGuid});
        return users.isEmpty() ? null : (EUser) users.get(0);
    }

    /**
     * @return the users matching the condition, with their roles, a List of EUser.
     */
    private List queryUsers(String where, Object[] params) throws WebADEException {
        // Sorting by EUSER_ID makes the first match of any lookup the one with the lowest id.
        List rows = query(USER_SELECT + where + " ORDER BY u.EUSER_ID", params);
        List users = new ArrayList();
        // Application roles are loaded once per call, and only when some user matched, which saves
        // two queries on a miss.
        Role[] roles = rows.isEmpty() ? null : getApplicationRoles();
        for (Iterator i = rows.iterator(); i.hasNext();) {
            Object[] row = (Object[]) i.next();
            UserCredentials creds = new UserCredentials();
            // Credentials are filled from the stored row, so callers get stored values rather than
            // what they searched with.
            creds.setUserGuid(new GUID((String) row[1]));
            creds.setUserTypeCode(UserTypeCode.getUserTypeCode((String) row[2]));
            creds.setSourceDirectory((String) row[3]);
            creds.setAccountName((String) row[4]);
            WebADEUserInfo info = new WebADEUserInfo();
            info.setUserCredentials(creds);
            info.setFirstName((String) row[5]);
            info.setMiddleInitial((String) row[6]);
            info.setLastName((String) row[7]);
            info.setEmailAddress((String) row[8]);
            info.setPhoneNumber((String) row[9]);
            // Each user costs one more authorization query to find the roles it holds.
            users.add(new EUser(((Number) row[0]).longValue(), info,
                getUserRoles((String) row[1], roles)));
        }
        return users;
    }

    private static User[] toUserArray(List users) {
        return (User[]) users.toArray(new User[users.size()]);
    }

    /**
     * @return credentials for SOURCE_DIRECTORY\account, or null for another form.
     */
    private static UserCredentials toCredentials(String userId) {
        // For DIR\acct the backslash is at 3, giving directory DIR and account acct. A null id, no
        // backslash, a leading backslash or a trailing one returns null. Only the first backslash
        // splits, so later ones stay in the account.
        int slash = userId == null ? -1 : userId.indexOf('\\');
        if (slash < 1 || slash == userId.length() - 1) {
            return null;
        }
        UserCredentials creds = new UserCredentials();
        creds.setSourceDirectory(userId.substring(0, slash));
        creds.setAccountName(userId.substring(slash + 1));
        return creds;
    }

    /**
     * @return the user's GUID as 32 hex digits, or null for an unknown user.
     */
    private String getUserGuid(UserCredentials creds) throws WebADEException {
        if (creds == null) {
            return null;
        }
        // A GUID already in the credentials is returned without checking that such a user exists.
        if (creds.getUserGuid() != null) {
            return creds.getUserGuid().toString();
        }
        // Otherwise the user is looked up by directory and account, and the stored GUID is used.
        EUser user = findUser(creds);
        return user == null ? null : user.getUserInfo().getUserCredentials().getUserGuid().toString();
    }

    private String getRequiredUserGuid(UserCredentials creds) throws WebADEException {
        String userGuid = getUserGuid(creds);
        if (userGuid == null) {
            throw new WebADEException("Unknown user " + creds);
        }
        return userGuid;
    }

    /**
     * Runs a query with the given parameters.
     *
     * @return the rows, a List of Object[].
     */
    private List query(String sql, Object[] params) throws WebADEException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            // Each call borrows a connection and returns it in finally, so the statements of one
            // method are not tied to a single connection.
            conn = cache.getConnection();
            stmt = prepare(conn, sql, params);
            ResultSet rs = stmt.executeQuery();
            // The column count comes from the metadata, so one loop serves every select. All rows
            // are read into memory before the connection is released.
            int columns = rs.getMetaData().getColumnCount();
            List rows = new ArrayList();
            while (rs.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    // JDBC columns are 1-based, while array slots are 0-based.
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            // The SQLException is wrapped, keeping its message and cause.
            throw new WebADEException("Error querying the WebADE datastore: " + e.getMessage(), e);
        } finally {
            close(conn, stmt);
        }
    }

    private void update(String sql, Object[] params) throws WebADEException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = cache.getConnection();
            stmt = prepare(conn, sql, params);
            // The update count is not checked, so a delete or update that matched no rows is not
            // an error.
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new WebADEException("Error updating the WebADE datastore: " + e.getMessage(), e);
        } finally {
            close(conn, stmt);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params)
        throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        // Parameters bind by position in array order, so each caller's array must follow the order
        // of the ? marks in its SQL.
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    private static void close(Connection conn, PreparedStatement stmt) {
        try {
            // The statement is closed before its connection, and its ResultSet closes with it, as
            // JDBC requires.
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // Close failures are only logged, so they never hide the outcome or exception of the
            // statement itself.
            log.warn("Error closing a WebADE datastore connection.", e);
        }
    }
}
