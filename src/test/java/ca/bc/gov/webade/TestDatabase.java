/*
 * Test helper for the sample database named in /webade-connection.properties on the classpath. It
 * loads the connection details once, opens a new JDBC connection for each raw statement or session
 * count, and builds EXAMPLE datastores over a pooled connection cache. It also writes temporary
 * preference override files and publishes their path through a system property. That property is
 * JVM-wide, so tests that set it must clear it afterwards.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/**
 * The tests' access to the shared sample database, and a preference override file.
 */
public final class TestDatabase {

    /**
     * Filled on the first call to details and kept for the rest of the JVM's life.
     */
    private static Properties details;

    /** Runs a statement on the sample database. */
    public static void execute(String sql, Object[] params) throws Exception {
        Connection conn = connect();
        PreparedStatement stmt = conn.prepareStatement(sql);
        // JDBC parameter indexes start at 1, hence i + 1. params must match the statement's
        // placeholders in number.
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        stmt.executeUpdate();
        conn.close();
    }

    /** The number of sessions open on the sample database, this one's included. */
    public static int sessions() throws Exception {
        Connection conn = connect();
        // Counts every session on the database, including the connection made here. Callers
        // compare two counts, so that one session cancels out.
        ResultSet rs = conn.createStatement()
            .executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        int count = rs.getInt(1);
        conn.close();
        return count;
    }

    /** A datastore of EXAMPLE with no WDE preferences, made as a caller would. */
    public static WebADEDatabaseDatastore newDatastore() throws Exception {
        WebADEDatabaseDatastore datastore = new WebADEDatabaseDatastore();
        initDatastore(datastore);
        return datastore;
    }

    public static void initDatastore(WebADEDatabaseDatastore datastore) throws Exception {
        Properties props = details();
        Properties pool = new Properties();
        // Maps the connection file's webade.* keys onto the database.* keys that
        // WebADEConnectionCache is given.
        pool.setProperty("database.url", props.getProperty("webade.jdbc.url"));
        pool.setProperty("database.user", props.getProperty("webade.userid"));
        pool.setProperty("database.password", props.getProperty("webade.password"));
        // The application code EXAMPLE and environment DEV are fixed here, and the WDE preferences
        // start empty.
        datastore.init("EXAMPLE", "DEV", new WebADEPreferences(WebADEPreferenceTypeFactory.WEBADE),
            new WebADEConnectionCache("TEST", pool));
    }

    /**
     * Points webade-preference-file-location at a file holding the given WDE app-config
     * preferences of EXAMPLE: name, value pairs, a name "set/name" for a set entry.
     */
    public static void overridePreferences(String[] prefs) throws Exception {
        // Each call makes a new temp file that is deleted at JVM exit. Older files remain until
        // then, but the property only ever points at the latest one.
        File file = File.createTempFile("webade-prefs", ".xml");
        file.deleteOnExit();
        StringBuffer xml = new StringBuffer("<webade-preferences>");
        // prefs alternates name and value, so an odd length throws ArrayIndexOutOfBoundsException.
        // For example, {"extensions/extension", "EXT1"} writes set-name="extensions",
        // name="extension" and the body EXT1. A name without a slash gives indexOf -1, so
        // substring(0) keeps the whole name and no set-name is written.
        for (int i = 0; i < prefs.length; i += 2) {
            int slash = prefs[i].indexOf('/');
            xml.append("<preference preference-type=\"WDE\" application=\"EXAMPLE\" ")
                .append("sub-type=\"app-config\" ").append(slash < 0 ? "" : "set-name=\""
                + prefs[i].substring(0, slash) + "\" ").append("name=\"")
                .append(prefs[i].substring(slash + 1)).append("\">").append(prefs[i + 1])
                .append("</preference>");
        }
        FileWriter writer = new FileWriter(file);
        writer.write(xml.append("</webade-preferences>").toString());
        writer.close();
        // Set only after the file is written and closed, so anything reading the property finds a
        // complete document.
        System.setProperty("webade-preference-file-location", file.getPath());
    }

    public static void clearOverride() {
        System.clearProperty("webade-preference-file-location");
    }

    private static Connection connect() throws Exception {
        Properties props = details();
        return DriverManager.getConnection(props.getProperty("webade.jdbc.url"),
            props.getProperty("webade.userid"), props.getProperty("webade.password"));
    }

    private static Properties details() throws Exception {
        // The first call reads the properties file, and later calls reuse the loaded copy.
        if (details == null) {
            details = new Properties();
            InputStream in = TestDatabase.class.getResourceAsStream("/webade-connection.properties");
            details.load(in);
            in.close();
        }
        return details;
    }
}
