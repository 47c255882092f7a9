/*
 * Integration tests of WebADEApplicationUtils.createApplication against the sample database. One
 * test builds EXAMPLE and checks its roles, actions and preferences. One drives each failure path
 * (bad implementation class, invalid preferences, unknown application, wrong environment) and
 * checks the messages and the session count. The others run over a caller's datastore and cover
 * the legacy user calls.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.*;

import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class WebADEApplicationUtilsTest {

    /**
     * Runs after every test, failed ones included, so an override set during a test cannot reach
     * the next one.
     */
    @After
    public void clearOverride() {
        TestDatabase.clearOverride();
    }

    @Test
    public void createApplicationBuildsTheApplicationFromTheDatabase() throws Exception {
        Application app = WebADEApplicationUtils.createApplication("EXAMPLE");
        assertEquals("EXAMPLE", app.getApplicationCode());
        assertEquals("DEV", app.getApplicationEnvironment());
        assertEquals("[ADMIN, AUDITOR, EDITOR, VIEWER]",
            Arrays.asList(app.getRoles().getRoleNames()).toString());
        Action[] actions = app.getRoles().getRole("ADMIN").getActions();
        assertEquals("[EDIT_RECORD, NIGHTLY_BATCH, VIEW_RECORD]", Arrays.asList(actions).toString());
        // Going by the order asserted just above, actions[1] is NIGHTLY_BATCH and actions[0] is
        // EDIT_RECORD.
        assertTrue(actions[1].isPriviledged() && !actions[0].isPriviledged());
        assertEquals("250-555-0100", app.getWebADEGlobalPreferences()
            .getPreference("contact", "help-desk-phone").getPreferenceValue());
        WebADEPreferences appPrefs = app.getWebADEApplicationPreferences();
        assertEquals("25", appPrefs.getPreference("display", "page-size").getPreferenceValue());
        assertEquals(1, appPrefs.getPreferenceSet("display", "colours").size());
        assertEquals(1, app.getApplicationPreferences().getPreferenceSets().size());
        assertEquals(1, app.getGlobalPreferences().getPreferences().size());
        // The anonymous user is named by the WDE preferences that the stored procedure returns.
        assertEquals("IDIR\\EXAMPLE_PUBLIC", app.getAnonymousUser().getUserId());

        // With anonymous-user set to true through the override file, the test expects an
        // application with no anonymous user.
        TestDatabase.overridePreferences(new String[] {"anonymous-user", "true"});
        assertNull(WebADEApplicationUtils.createApplication("EXAMPLE").getAnonymousUser());
    }

    @Test
    public void createApplicationFailsOnBadConfiguration() throws Exception {
        // Each inner array is a name/value list for overridePreferences. The second holds two
        // pairs, so both of its rules fail in one start.
        String[][] overrides = {{"webade-datastore-implementation-class", "com.example.None"},
            {"always-load-user-groups-flag", "yes", "user-max-cache-time", "-1"}};
        // Two slots are filled by the override loop and the third by the wrong-environment case.
        String[] messages = new String[3];
        // The baseline is taken before any start is attempted. This helper's own connection is
        // counted in both readings, so it cancels out.
        int sessions = TestDatabase.sessions();
        for (int i = 0; i < overrides.length; i++) {
            TestDatabase.overridePreferences(overrides[i]);
            try {
                WebADEApplicationUtils.createApplication("EXAMPLE");
                fail();
            } catch (WebADEException e) {
                messages[i] = e.getMessage();
            }
        }
        // Cleared here as well as in the @After, so the NOSUCH and PROD cases run against the
        // stored configuration.
        TestDatabase.clearOverride();
        try {
            WebADEApplicationUtils.createApplication("NOSUCH");
            fail();
        } catch (WebADEException e) {
            assertEquals("Unknown application NOSUCH", e.getMessage());
        }
        // Changes the stored environment so it no longer matches DEV. The finally block puts DEV
        // back whatever happens, because the database is shared with the other tests.
        TestDatabase.execute("UPDATE WEBADE_ENVIRONMENT SET ENVIRONMENT_CODE = ?",
            new Object[] {"PROD"});
        try {
            WebADEApplicationUtils.createApplication("EXAMPLE");
            fail();
        } catch (WebADEException e) {
            messages[2] = e.getMessage();
        } finally {
            TestDatabase.execute("UPDATE WEBADE_ENVIRONMENT SET ENVIRONMENT_CODE = ?",
                new Object[] {"DEV"});
        }
        assertTrue(messages[0], messages[0].startsWith("ClassNotFoundException"));
        // indexOf greater than zero, not just non-negative, requires both ERROR lines to come
        // after some leading text.
        assertTrue(messages[1], messages[1].indexOf("ERROR 1: ") > 0
            && messages[1].indexOf("ERROR 2: ") > 0);
        assertTrue(messages[2], messages[2].startsWith("Database Environment (PROD)"));
        // Every failed start closed the pools it opened.
        assertEquals(sessions, TestDatabase.sessions());
    }

    @Test
    public void createApplicationOverACallersDatastore() throws Exception {
        WebADEDatabaseDatastore datastore = TestDatabase.newDatastore();
        Application app = WebADEApplicationUtils.createApplication(datastore);
        assertEquals("EXAMPLE", app.getApplicationCode());
        assertEquals(4, app.getRoles().getRoleNames().length);
        // A second datastore over the caller's pool fails to start and leaves that pool open.
        WebADEDatabaseDatastore unknown = new WebADEDatabaseDatastore();
        // The NOSUCH datastore is given the first datastore's connection proxy, and
        // app.isDisabled() being false afterwards is the check that the first application was left
        // alone.
        unknown.init("NOSUCH", "DEV", new WebADEPreferences(WebADEPreferenceTypeFactory.WEBADE),
            datastore.getConnectionProxy());
        try {
            WebADEApplicationUtils.createApplication(unknown);
            fail();
        } catch (WebADEException expected) {
        }
        assertFalse(app.isDisabled());
    }

    @Test
    public void legacyUserCallsAnswerAsWritten() throws Exception {
        try {
            // With null arguments, isUserInGroup is expected to throw
            // UnsupportedOperationException, while isUserEligibleProfileManager is expected to
            // return true.
            WebADEApplicationUtils.isUserInGroup(null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        assertTrue(WebADEApplicationUtils.isUserEligibleProfileManager(null, null));
    }
}
