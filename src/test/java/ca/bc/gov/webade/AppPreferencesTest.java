/*
 * Tests AppPreferences.validateApplicationPreferences on legacy WDE app-config preferences
 * converted to the Preferences form. An empty or well-formed input passes. A bad input throws a
 * ConfigurationException whose message holds a numbered ERROR line for each broken rule.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.*;

import ca.bc.gov.webade.config.ConfigurationException;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.preferences.util.WebADEPreferenceUtils;

import org.junit.Test;

public class AppPreferencesTest {

    /** Legacy WDE preferences as the datastore builds them; rows are set name, name, value. */
    private static Preferences prefs(String[][] rows) {
        // Every row gets the app-config sub-type. A null set name makes a standalone preference,
        // and a non-null one puts it in that set.
        WebADEPreferences prefs = new WebADEPreferences(WebADEPreferenceTypeFactory.WEBADE);
        for (int i = 0; i < rows.length; i++) {
            prefs.addPreference(new WebADEPreference("app-config", rows[i][0], rows[i][1],
                rows[i][2]));
        }
        return WebADEPreferenceUtils.toPreferences(prefs);
    }

    @Test
    public void testValidPreferences() throws Exception {
        AppPreferences.validateApplicationPreferences(prefs(new String[0][]));
        // The two extension rows under one set show that a set entry may repeat, while each flag
        // and cache time appears only once.
        AppPreferences.validateApplicationPreferences(prefs(new String[][] {
            {null, "always-load-user-groups-flag", "true"}, {null, "user-max-cache-time", "0"},
            {null, "group-max-cache-time", "300"}, {"extensions", "extension", "EXT1"},
            {"extensions", "extension", "EXT2"}}));
    }

    @Test
    public void testInvalidPreferences() {
        try {
            AppPreferences.validateApplicationPreferences(prefs(new String[][] {
                {null, "always-load-user-groups-flag", "yes"},
                {null, "always-load-user-groups-flag", "true"},
                {null, "user-max-cache-time", "-1"}, {null, "group-max-cache-time", "abc"}}));
            fail();
        } catch (ConfigurationException e) {
            String[] lines = e.getMessage().split("\r?\n");
            // Two leading lines plus one ERROR line per broken rule, so four errors are expected.
            assertEquals(6, lines.length);
            // The order follows the checks: the bad flag value, then the flag's count of 2 from
            // its two values, then the negative cache time and the non-numeric one.
            assertTrue(lines[2], lines[2].matches("ERROR 1: .*flag value \"yes\".*"));
            assertTrue(lines[3], lines[3].matches("ERROR 2: .*flag occurs 2 .*"));
            assertTrue(lines[4], lines[4].matches("ERROR 3: .*user-max-cache-time.*\"-1\".*"));
            assertTrue(lines[5], lines[5].matches("ERROR 4: .*group-max-cache-time.*\"abc\".*"));
        }
    }
}
