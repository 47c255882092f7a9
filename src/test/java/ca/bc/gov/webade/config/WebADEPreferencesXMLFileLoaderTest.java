/*
 * Checks that the XML preference loader splits a file's entries by preference type (WDE, APP, EXT)
 * and application, that loading another file replaces everything loaded before, and that a missing
 * or malformed file fails at construction with WebADEException. write wraps the given elements in
 * the root element and stores them in a temporary folder, and pref builds one preference element.
 */
package ca.bc.gov.webade.config;

import static org.junit.Assert.*;

import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebADEPreferencesXMLFileLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String body) throws Exception {
        File file = folder.newFile(name);
        FileWriter out = new FileWriter(file);
        out.write("<webade-preferences>" + body + "</webade-preferences>");
        out.close();
        return file;
    }

    /**
     * set-name is written only when a set is given. For example, type WDE, application EXAMPLE,
     * sub-type app-config, no set, name flag and value true give an element with preference-type,
     * application, sub-type and name attributes and body true.
     */
    private static String pref(String type, String app, String subType, String set, String name,
        String value) {
        return "<preference preference-type=\"" + type + "\" application=\"" + app
            + "\" sub-type=\"" + subType + "\"" + (set == null ? "" : " set-name=\"" + set + "\"")
            + " name=\"" + name + "\">" + value + "</preference>";
    }

    @Test
    public void testLoadAndReload() throws Exception {
        // Two WDE entries for EXAMPLE, one of them inside the set system-user, a WDE entry for
        // OTHER, and one APP and one EXT entry for EXAMPLE.
        File file = write("a.xml", pref("WDE", "EXAMPLE", "app-config", null, "flag", "true")
            + pref("WDE", "EXAMPLE", "app-config", "system-user", "user-guid", "G1")
            + pref("WDE", "OTHER", "app-config", null, "flag", "false")
            + pref("APP", "EXAMPLE", "ui", null, "title", "Example")
            + pref("EXT", "EXAMPLE", "EXT1", null, "extension-class-name", "a.B"));
        WebADEPreferencesXMLFileLoader loader = new WebADEPreferencesXMLFileLoader(file);

        WebADEPreferences wde = loader.getWebADEPreferences("EXAMPLE");
        assertEquals("WDE", wde.getPreferenceType().getPreferenceType());
        // The count is 2 because OTHER's entry is left out and the entry inside the set still
        // counts.
        assertEquals(2, wde.getPreferences().size());
        assertEquals("true", wde.getPreference("app-config", "flag").getPreferenceValue());
        assertEquals("G1", ((WebADEPreference) wde.getPreferenceSet(
            "app-config", "system-user").get(0)).getPreferenceValue());
        assertEquals("Example", loader.getApplicationPreferences("EXAMPLE")
            .getPreference("ui", "title").getPreferenceValue());
        WebADEPreferences ext = loader.getExtensionPreferences("EXAMPLE");
        assertEquals(Arrays.asList(new String[] {"EXT1"}), ext.getPreferenceSubTypes());
        assertEquals(1, ext.getPreferences().size());

        // Reloading from b.xml replaces the earlier data instead of merging with it, so flag now
        // reads "x" and the APP preferences from a.xml are gone.
        loader.loadXml(write("b.xml", pref("WDE", "EXAMPLE", "app-config", null, "flag", "x")));
        assertEquals("x", loader.getWebADEPreferences("EXAMPLE")
            .getPreference("app-config", "flag").getPreferenceValue());
        assertEquals(0, loader.getApplicationPreferences("EXAMPLE").getPreferences().size());
    }

    @Test
    public void testMissingOrMalformedFile() throws Exception {
        // One file that does not exist and one that holds an unclosed element.
        File[] bad = {new File(folder.getRoot(), "missing.xml"),
            write("bad.xml", "<preference")};
        for (int i = 0; i < bad.length; i++) {
            try {
                new WebADEPreferencesXMLFileLoader(bad[i]);
                fail(bad[i].getName());
            } catch (WebADEException e) {
                // expected
            }
        }
    }
}
