package ca.bc.gov.webade;

import ca.bc.gov.webade.config.WebADEPreferencesXMLFileLoader;
import ca.bc.gov.webade.datastore.WebADEConnection;
import ca.bc.gov.webade.dbpool.ConnectionPoolInitializationException;
import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.preferences.util.WebADEPreferenceUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides various static utility methods for gathering common pieces of information.
 * The single most important method in this class is the createApplication() method, which
 * returns a WebADEDatabaseApplication instance.
 */
public final class WebADEApplicationUtils {

    /**
     * Name under which the WebADE connection pool is created in loadDatastore.
     */
    private static final String WEBADE_POOL_NAME = "WEBADE";
    private static final String WEBADE_DATASTORE_IMPLEMENTATION_CLASS_PREF =
        "webade-datastore-implementation-class";

    private static Log log = LogFactory.getLog(WebADEApplicationUtils.class);

    /**
     * This method will load the application identified by the given applicationCode. It will
     * load the database configuration defined in the WebADE database connection jar, which should be
     * on the classpath somewhere.
     * @param applicationCode the webade application code to load up.
     * @exception WebADEException if an application cannot be loaded with the given code.
     * @return the fully instantiated Application class.
     */
    public static Application createApplication(
        String applicationCode)
        throws WebADEException {

        // Defaults to loading extensions, so this matches createApplication(applicationCode,
        // true).
        return createApplication(applicationCode, true);
    }

    /**
     * This method will load the application identified by the given applicationCode. It will
     * load the database configuration defined in the WebADE database connection jar, which should be
     * on the classpath somewhere.
     * @param applicationCode the webade application code to load up.
     * @param loadExtensions set this to false to have an Application extensionless application returned.
     * @exception WebADEException if an application cannot be loaded with the given code.
     * @return the fully instantiated Application class.
     */
    public static Application createApplication(
        String applicationCode,
        boolean loadExtensions)
        throws WebADEException {

        Application app = null;
        WebADEConnectionDetails connDetails = new WebADEConnectionDetails();
        try {
            // Details are filled in place into connDetails, using the class loader that loaded
            // WebADEConnectionDetails. Every exception type, runtime ones included, is turned into
            // a WebADEException, so callers only handle the one checked type.
            WebADEConnection.loadWebADEConnectionDetails(WebADEConnectionDetails.class.getClassLoader(), connDetails);
            log.debug("Loaded WebADE connection details: " + connDetails);
        } catch (Exception e) {
            throw new WebADEException("Error occurred while loading connection details: " + e.getMessage());
        }
        // The datastore must be fully built, preferences included, before the application is
        // constructed over it.
        WebADEDatastore datastore = loadDatastore(applicationCode, connDetails);
        try {
            app = new WebADEDatabaseApplication(datastore, loadExtensions);
        } catch (WebADEException e) {
            // The WebADE pool was made by loadDatastore, so a failed start closes it here.
            if (datastore instanceof WebADEDatabaseDatastore) {
                ((WebADEDatabaseDatastore) datastore).getConnectionProxy().close();
            }
            throw e;
        }
        return app;
    }

    /**
     * This method will return the application as defined by the given datastore. If you wish
     * to provide your own datastore for this application, you may do so with this method.
     * @param datastore the datastore to build this application with.
     * @return the fully instantiated Application class.
     * @exception WebADEException if an application cannot be loaded with the given datastore.
     */
    public static Application createApplication(WebADEDatastore datastore)
        throws WebADEException {

        // Uses the constructor without a loadExtensions flag, so extension loading is whatever
        // WebADEDatabaseApplication does by default.
        return new WebADEDatabaseApplication(datastore);
    }

    /**
     * This call is no longer supported and always throws an exception.
     * @param user not applicable
     * @param group not applicable
     * @return nothing, throws exception
     */
    public static boolean isUserInGroup(User user, Group group) {
        throw new UnsupportedOperationException("isUserInGroup() method is no longer supported." +
            "  Use Application class method isUserInGroup() instead.");
    }

    /**
     * This method is no longer used and always returns true.
     * @param app the application
     * @param user the user
     * @exception WebADEException not applicable
     * @return always true
     */
    public static boolean isUserEligibleProfileManager(Application app, User user)
        throws WebADEException {

        // Both arguments are ignored, so null values are accepted.
        return true;
    }

    /**
     * Private method used to load up the webade datastore for the application.
     */
    private static WebADEDatastore loadDatastore(
        String applicationCode,
        WebADEConnectionDetails connDetails)
        throws WebADEException {

        WebADEConnectionCache cache = null;
        WebADEPreferences prefs = null;

        // First initialize and load up the cache.
        Properties commonsDbcpProperties = new Properties();
        // All settings go in as strings: a maximum of 10 connections is stored as "10" and a true
        // ping flag as "true".
        commonsDbcpProperties.setProperty(
            "database.url", connDetails.getWebadeJdbcUrl());
        commonsDbcpProperties.setProperty(
            "database.user", connDetails.getWebadeUserid());
        commonsDbcpProperties.setProperty(
            "database.password", connDetails.getWebadePassword());
        commonsDbcpProperties.setProperty(
            "min.connections",
            String.valueOf(connDetails.getWebadeMinConnections()));
        commonsDbcpProperties.setProperty(
            "max.connections",
            String.valueOf(connDetails.getWebadeMaxConnections()));
        commonsDbcpProperties.setProperty(
            "monitor.sleep.time",
            String.valueOf(connDetails.getMonitorSleepTime()));
        commonsDbcpProperties.setProperty(
            "ping.connections",
            String.valueOf(connDetails.isPingConnectionsFlag()));
        commonsDbcpProperties.setProperty(
            "pool.connections",
            String.valueOf(connDetails.isPoolConnectionsFlag()));
        commonsDbcpProperties.setProperty(
            "max.connection.checkout.time",
            String.valueOf(connDetails.getWebadeMaxConnectionCheckoutTime()));
        commonsDbcpProperties.setProperty(
            "max.connection.idle.time",
            String.valueOf(connDetails.getWebadeMaxConnectionIdleTime()));
        commonsDbcpProperties.setProperty(
            "max.connection.wait.time",
            String.valueOf(connDetails.getWebadeMaxConnectionWaitTime()));
        try {
            // The cache has to exist first, because the preferences below are read through it and
            // it is later handed to the datastore's init.
            cache = new WebADEConnectionCache(WEBADE_POOL_NAME, commonsDbcpProperties);
            
            prefs = getWebADEPreferences(applicationCode, cache);
            
            // Check to see if we have a preference override file
            WebADEPreferencesXMLFileLoader prefFileLoader = getPreferencesFileLoader();
            // The loader is null when the system property is unset or the file failed to load;
            // then only the database preferences are used.
            if (prefFileLoader != null) {
                WebADEPreferences filePreferences = prefFileLoader.getWebADEPreferences(applicationCode);
                // Database preferences are passed first and file preferences second.
                prefs = WebADEPreferenceUtils.mergePreferences(prefs, filePreferences);
            }
        } catch (WebADEException e) {
            cache.close();
            throw e;
        } catch (ConnectionPoolInitializationException e) {
            // Both pool and SQL failures give the same message and keep the original exception as
            // the cause.
            log.error("An error occured while initializing the cache.", e);
            throw new WebADEException("An error occured while initializing the WebADE connection pool: " +
                e.getMessage(), e);
        } catch (SQLException e) {
            log.error("An error occured while initializing the cache.", e);
            throw new WebADEException("An error occured while initializing the WebADE connection pool: " +
                e.getMessage(), e);
        }

        // Determine which datastore implementation class to use
        String datastoreClassName;
        // A value under "app-config" in the preferences wins over the connection jar's datastore
        // class.
        WebADEPreference pref = prefs.getPreference("app-config", WEBADE_DATASTORE_IMPLEMENTATION_CLASS_PREF);
        if (pref != null) {
            datastoreClassName = pref.getPreferenceValue();
            log.trace("Using WebADEDatastore implementation class '" + datastoreClassName + "' as specified in the "
                      + "WebADE preferences for this application.");
        } else {
            // no preference value was defined, use the one in the connection jar
            datastoreClassName = connDetails.getWebadeDatastoreImplementation();
            log.trace("Using WebADEDatastore implementation class '" + datastoreClassName + "' as specified in the "
                      + "WebADE connection jar.");
        }

        Class datastoreClass;
        WebADEDatastore datastore;
        try {
            // The class is resolved through this class's own class loader.
            datastoreClass = Class.forName(datastoreClassName);
        } catch (ClassNotFoundException e) {
            cache.close();
            throw new WebADEException("ClassNotFoundException raised while loading datastore class.", e);
        }
        try {
            // Needs a public no-argument constructor. A class that does not implement
            // WebADEDatastore fails here with a ClassCastException, which is not wrapped.
            datastore = (WebADEDatastore) datastoreClass.newInstance();
        } catch (InstantiationException e) {
            cache.close();
            throw new WebADEException("InstantiationException raised while loading datastore class.", e);
        } catch (IllegalAccessException e) {
            cache.close();
            throw new WebADEException("IllegalAccessException raised while loading datastore class.", e);
        } catch (ClassCastException e) {
            cache.close();
            throw e;
        }

        // Datastores that are stateful must be notified with the application code
        if (datastore instanceof WebADEDatabaseDatastore) {
            ((WebADEDatabaseDatastore) datastore).init(applicationCode,
                connDetails.getWebadeEnvironment(), prefs, cache);
        }
        return datastore;
    }

    private static WebADEPreferences getWebADEPreferences(
        String applicationCode, WebADEConnectionCache cache)
        throws WebADEException {

        WebADEPreferences prefs = null;
        Connection conn = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        try {
            conn = cache.getConnection();
            // Parameter 1 is the returned cursor, 2 is the WebADE version (bound inside
            // getWebADECallableStatement) and 3 is the application code.
            cstmt = getWebADECallableStatement(conn,
                "{? = call WEBADE_4_ADMIN.GET_WEBADE_PREFERENCES(?, ?)}", 2);
            // -10 is the Oracle cursor type
            cstmt.registerOutParameter(1, -10);
            cstmt.setString(3, applicationCode);
            cstmt.execute();
            rs = (ResultSet) cstmt.getObject(1);
            // Must run before the result set is closed, because the iterator reads rows straight
            // from it.
            prefs = loadWebADEPreferences(rs, WebADEPreferenceTypeFactory.WEBADE);
            cstmt.close();
        } catch (SQLException e) {
            throw new WebADEException("SQL Exception occurred while retrieving application preferences: " +
                e.getMessage(), e);
        } finally {
            try {
                // Closed in dependency order (result set, then statement, then connection); each
                // may still be null if an earlier step threw.
                closeResultSet(rs);
                closeStatement(cstmt);
                closeConnection(conn);
            } catch (SQLException e) {
                throw new WebADEException("SQL Exception occurred while retrieving application preferences: " +
                    e.getMessage(), e);
            }
        }
        return prefs;
    }

    /**
     * Binds the WebADE version at versionIndex, so the call string must have a parameter at that
     * position.
     */
    private static final CallableStatement getWebADECallableStatement(
        Connection conn, String callString, int versionIndex)
        throws SQLException {

        CallableStatement cstmt = conn.prepareCall(callString);
        cstmt.setString(versionIndex, WebADEUtils.getWebADEVersion());
        return cstmt;
    }

    /*
     * Iterates through the result set and returns a WebADEPreferences object
     */
    private static WebADEPreferences loadWebADEPreferences(ResultSet rs, WebADEPreferenceType prefType)
        throws WebADEException {

        // The result set must stay open until this returns.
        WebADEPreferenceSQLIterator iterator = new WebADEPreferenceSQLIterator(rs);
        return WebADEPreferenceUtils.loadWebADEPreferences(iterator, prefType);
    }

    private static WebADEPreferencesXMLFileLoader getPreferencesFileLoader() {

        WebADEPreferencesXMLFileLoader prefFileLoader = null;
        // Without this system property no override file is read.
        String prefFileLocation = System.getProperty(
            WebADEPreferencesXMLFileLoader.WEBADE_PREFERENCE_FILE_LOCATION);
        if (prefFileLocation != null) {
            log.debug("Loading overriding preferences from file: " + prefFileLocation);
            // Every failure, even an Error, is only logged here, so a bad file leaves the database
            // preferences in effect.
            try {
                prefFileLoader = new WebADEPreferencesXMLFileLoader(prefFileLocation);
            } catch (WebADEException e) {
                log.error("Error occurred while loading preferences XML file.", e);
            } catch (Throwable e) {
                log.error("Unexpected error occurred while loading preferences XML file.", e);
            }
        }
        return prefFileLoader;
    }

    /**
     * Null-tolerant so the finally block can call it whatever step failed.
     */
    private static void closeResultSet(ResultSet rs)
        throws SQLException {
        if (rs != null) rs.close();
    }

    private static void closeStatement(CallableStatement cstmt)
        throws SQLException {
        if (cstmt != null) cstmt.close();
    }

    private static void closeConnection(Connection conn)
        throws SQLException {
        if (conn != null) conn.close();
    }
}
