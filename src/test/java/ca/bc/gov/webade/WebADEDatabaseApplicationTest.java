/*
 * Checks, against the shared test database, how an application built for EXAMPLE opens a
 * connection pool per role, stores its disabled flag, loads extensions named in preference rows,
 * registers management beans and shuts down. The class setup inserts rows for three extensions,
 * and the class teardown deletes them and clears any preference override a test left behind. Tests
 * that change pooled-resource or preference data put it back in finally blocks, so the other tests
 * and test classes keep seeing the sample data. The extension and shutdown tests use the
 * one-argument factory call, which loads extensions; the other tests use the two-argument form
 * with false, which does not.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.*;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.j2ee.WebADEServletContextListener;
import ca.bc.gov.webade.user.UserCredentials;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.SQLException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connection pools, disabling, extensions, management and shutdown of an application.
 */
public class WebADEDatabaseApplicationTest {

    /**
     * The three placeholders take, in order, the extension name (sub-type), the preference name
     * and its value, matching the column order of each row in addExtensions.
     */
    private static final String EXTENSION_ROW = "INSERT INTO WEBADE_PREFERENCE "
        + "(PREFERENCE_TYPE_CODE, APPLICATION_ACRONYM, PREFERENCE_SUB_TYPE, PREFERENCE_NAME, "
        + "PREFERENCE_VALUE) VALUES ('EXT', 'EXAMPLE', ?, ?, ?)";

    /** An extension, as a deployer supplies one. */
    public static class TestExtension implements WebADEExtension {
        /**
         * Set through setOwningApplication; the extension test checks with assertSame that it is
         * the very application that loaded it.
         */
        Application owner;
        /**
         * Only checked for non-null; the test does not depend on which cache the application
         * passes in.
         */
        WebADEConnectionCache proxy;
        /**
         * Counts shutdown calls, so a test can tell that a second shutdown after dispose does not
         * reach the extension again.
         */
        int shutdowns;

        public void setOwningApplication(Application application) {
            owner = application;
        }

        public void setADEConnectionProxy(WebADEConnectionCache connectionProxy) {
            proxy = connectionProxy;
        }

        public void shutdown() {
            shutdowns++;
        }
    }

    /**
     * Its class is named in a row marked enabled=false, so it is not loaded from the database, yet
     * it can still be registered by hand.
     */
    public static class DisabledExtension extends TestExtension {
    }

    /** Stands where the container's listener stands: the one caller shutdown admits. */
    static class Stopper extends WebADEServletContextListener {
        /**
         * Calling dispose from this listener subclass succeeds, while the same call made directly
         * from the test class throws SecurityException.
         */
        void stop(Application app) {
            app.dispose();
        }
    }

    @BeforeClass
    public static void addExtensions() throws Exception {
        // Three cases: one enabled extension whose class loads, one enabled extension whose class
        // cannot be found, and one disabled one. Application creation still succeeds with the
        // unloadable one present.
        String[][] rows = {{"test-ext", "enabled", "true"},
            {"test-ext", "extension-class-name", TestExtension.class.getName()},
            {"broken-ext", "enabled", "true"},
            {"broken-ext", "extension-class-name", "com.example.Missing"},
            {"disabled-ext", "enabled", "false"},
            {"disabled-ext", "extension-class-name", DisabledExtension.class.getName()}};
        for (int i = 0; i < rows.length; i++) {
            TestDatabase.execute(EXTENSION_ROW, rows[i]);
        }
    }

    @AfterClass
    public static void removeExtensions() throws Exception {
        // Deleting by sub-type removes all six inserted rows; clearOverride also covers the
        // management test, which clears its override only when it passes.
        TestDatabase.execute("DELETE FROM WEBADE_PREFERENCE WHERE PREFERENCE_SUB_TYPE IN "
            + "('test-ext', 'broken-ext', 'disabled-ext')", new Object[0]);
        TestDatabase.clearOverride();
    }

    /**
     * Returns null when the action yields a connection, which is closed at once, or the exception
     * message otherwise, so both outcomes can be compared with assertEquals.
     */
    private static String failure(Application app, String action) throws Exception {
        try {
            app.getConnectionByPriviledgedAction(action).close();
            return null;
        } catch (WebADEException e) {
            return e.getMessage();
        }
    }

    @Test
    public void rolesWithPooledResourcesGetConnectionPools() throws Exception {
        Application app = WebADEApplicationUtils.createApplication("EXAMPLE", false);
        Connection conn = app.getConnectionByPriviledgedAction("NIGHTLY_BATCH");
        assertTrue(conn.isValid(1));
        conn.close();
        // The two messages tell apart an action that exists but is not privileged from one that no
        // role maps.
        assertEquals("Target action 'EDIT_RECORD' is not marked priviledged.",
            failure(app, "EDIT_RECORD"));
        assertEquals("Target action 'UNUSED_ACTION' is not mapped to any application role.",
            failure(app, "UNUSED_ACTION"));
        UserCredentials mjones = new UserCredentials();
        mjones.setSourceDirectory("IDIR");
        mjones.setAccountName("MJONES");
        try {
            // AUDITOR has no pooled resources, so the request fails with SQLException, unlike the
            // WebADEException thrown when a role or action is refused.
            app.getConnection(app.getWebADEUserPermissions(mjones), app.getRoles().getRole("AUDITOR"));
            fail("AUDITOR has no pooled resources, so no pool");
        } catch (SQLException expected) {
        }

        // Removing VIEWER's password leaves its pool configuration incomplete, so building the
        // application must fail.
        TestDatabase.execute("DELETE FROM WEBADE_POOLED_RESOURCE WHERE CONFIG_ITEM_IDENTIFIER = ? "
            + "AND PROPERTY_NAME = ?", new Object[] {"VIEWER", "database.password"});
        // Sessions are counted before the failed creation so the test can show that pools opened
        // earlier in the same creation are closed again.
        int sessions = TestDatabase.sessions();
        try {
            WebADEApplicationUtils.createApplication("EXAMPLE", false);
            fail();
        } catch (WebADEException e) {
            // Using > 0 rather than >= 0 also requires that the message does not start with this
            // text.
            assertTrue(e.getMessage().indexOf("'VIEWER' missing required data") > 0);
            // The ADMIN and EDITOR pools opened before the failure are closed again.
            assertEquals(sessions, TestDatabase.sessions());
        } finally {
            // Restores the deleted row. The four values are application, config item, property
            // name and value.
            TestDatabase.execute("INSERT INTO WEBADE_POOLED_RESOURCE VALUES (?, ?, ?, ?)",
                new Object[] {"EXAMPLE", "VIEWER", "database.password", "proxy"});
        }
    }

    @Test
    public void theApplicationCanBeWrittenOut() throws Exception {
        // writeObject throws if anything reachable from the application is not serializable, so
        // passing means the whole object graph can be written.
        new ObjectOutputStream(new ByteArrayOutputStream())
            .writeObject(WebADEApplicationUtils.createApplication("EXAMPLE", false));
    }

    @Test
    public void disablingIsStored() throws Exception {
        Application app = WebADEApplicationUtils.createApplication("EXAMPLE", false);
        assertFalse(app.isDisabled());
        app.setDisabled(true);
        try {
            assertTrue(app.isDisabled());
            // A freshly created application also reports disabled, so the flag is read from the
            // database, not held only in memory.
            assertTrue(WebADEApplicationUtils.createApplication("EXAMPLE", false).isDisabled());
        } finally {
            // Resets the flag even if an assertion fails, since every other test expects an
            // enabled application.
            app.setDisabled(false);
        }
        assertFalse(app.isDisabled());
    }

    @Test
    public void enabledExtensionsAreLoadedAndRegistered() throws Exception {
        // The two-argument form with false loads no extensions, while the one-argument form below
        // does.
        assertNull(WebADEApplicationUtils.createApplication("EXAMPLE", false)
            .getWebADEExtension(TestExtension.class));
        Application app = WebADEApplicationUtils.createApplication("EXAMPLE");
        // Lookup works by class name string as well as by Class.
        TestExtension ext = (TestExtension) app.getWebADEExtension(TestExtension.class.getName());
        assertSame(app, ext.owner);
        assertNotNull(ext.proxy);
        assertNull(app.getWebADEExtension(DisabledExtension.class));
        try {
            // A second TestExtension is refused while one is registered, and null is refused too.
            app.registerWebADEExtension(new TestExtension());
            fail();
        } catch (WebADEExtensionException expected) {
        }
        try {
            app.registerWebADEExtension(null);
            fail();
        } catch (WebADEExtensionException expected) {
        }
        // Once unregistered, the class is free again, and the disabled class can be registered by
        // hand.
        app.unregisterWebADEExtension(ext);
        assertNull(app.getWebADEExtension(TestExtension.class));
        app.registerWebADEExtension(new DisabledExtension());
        assertNotNull(app.getWebADEExtension(DisabledExtension.class));
    }

    @Test
    public void managementRegistersTheApplicationAndItsPools() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The override takes key and value pairs. With management on, the application and the
        // ADMIN pool get beans, but AUDITOR, which has no pool, gets none.
        TestDatabase.overridePreferences(new String[] {"management/enabled", "true"});
        Application app = WebADEApplicationUtils.createApplication("EXAMPLE", false);
        assertNotNull(app.getApplicationManager());
        assertTrue(server.isRegistered(new ObjectName("WebADE:mbean=application,appcode=EXAMPLE")));
        assertTrue(server.isRegistered(new ObjectName("WebADE:mbean=connectionpool,poolname=ADMIN")));
        assertFalse(server.isRegistered(
            new ObjectName("WebADE:mbean=connectionpool,poolname=AUDITOR")));

        // A manager class that cannot be loaded does not stop creation: there is then no manager
        // and the application is not disabled.
        TestDatabase.overridePreferences(new String[] {"management/enabled", "true",
            "management/class-name", "com.example.NoManager"});
        app = WebADEApplicationUtils.createApplication("EXAMPLE", false);
        assertNull(app.getApplicationManager());
        assertFalse(app.isDisabled());
        TestDatabase.clearOverride();
    }

    @Test
    public void onlyTheListenerShutsTheApplicationDown() throws Exception {
        Application app = WebADEApplicationUtils.createApplication("EXAMPLE");
        try {
            app.dispose();
            fail();
        } catch (SecurityException expected) {
        }
        TestExtension ext = (TestExtension) app.getWebADEExtension(TestExtension.class);
        // After the listener disposes the application, the extension has been shut down once, role
        // pools refuse connections, and isDisabled fails because it reads through the datastore's
        // now closed pool.
        new Stopper().stop(app);
        assertEquals(1, ext.shutdowns);
        try {
            app.getConnectionByPriviledgedAction("NIGHTLY_BATCH");
            fail("role pools are closed");
        } catch (SQLException expected) {
        }
        try {
            app.isDisabled();
            fail("the datastore's pool is closed");
        } catch (WebADEException expected) {
        }
        // A later shutdown leaves the count at one.
        app.shutdown();
        assertEquals(1, ext.shutdowns);
    }
}
