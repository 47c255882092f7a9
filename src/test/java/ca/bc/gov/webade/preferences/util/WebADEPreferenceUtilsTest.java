/*
 * Checks WebADEPreferenceUtils.mergePreferences, which combines database and file preferences, the
 * file value winning where both define the same preference.
 */
package ca.bc.gov.webade.preferences.util;

import static org.junit.Assert.*;

import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.util.List;

import org.junit.Test;

public class WebADEPreferenceUtilsTest {

    private static WebADEPreferences prefs(String[][] rows) {
        WebADEPreferences prefs = new WebADEPreferences(WebADEPreferenceTypeFactory.WEBADE);
        for (int i = 0; i < rows.length; i++) {
            // Row fields, going by the lookups below: sub-type, set name (null for none),
            // preference name, value.
            prefs.addPreference(new WebADEPreference(rows[i][0], rows[i][1], rows[i][2],
                rows[i][3]));
        }
        return prefs;
    }

    private static String value(List set, int index) {
        return ((WebADEPreference) set.get(index)).getPreferenceValue();
    }

    @Test
    public void testMergeFileOverDatabase() {
        WebADEPreferences database = prefs(new String[][] {
            {"app-config", null, "a", "db"}, {"app-config", null, "b", "db"},
            {"app-config", "s", "a", "db-set"}, {"other", null, "a", "db-other"}});
        WebADEPreferences file = prefs(new String[][] {
            {"app-config", null, "a", "file"}, {"app-config", "t", "c", "file-set"}});
        WebADEPreferences merged = WebADEPreferenceUtils.mergePreferences(database, file);

        // Six rows go in and five remain, because the file's app-config a replaces the database's:
        // db b, db-set, db-other, file a and file-set.
        assertEquals(5, merged.getPreferences().size());
        // The unnamed app-config set holds a and b only, with no second a.
        assertEquals(2, merged.getPreferenceSet("app-config", null).size());
        assertEquals("file", merged.getPreference("app-config", "a").getPreferenceValue());
        assertEquals("db", merged.getPreference("app-config", "b").getPreferenceValue());
        assertEquals("db-set", value(merged.getPreferenceSet("app-config", "s"), 0));
        assertEquals("db-other", merged.getPreference("other", "a").getPreferenceValue());
        // A set that exists only in the file is added to the merge.
        assertEquals("file-set", value(merged.getPreferenceSet("app-config", "t"), 0));
    }
}
