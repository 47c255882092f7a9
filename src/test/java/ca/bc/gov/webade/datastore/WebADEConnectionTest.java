/*
 * Checks that WebADEConnection.loadWebADEConnectionDetails fills a details object from the
 * webade-connection.properties resource of the class loader it is given. It must read numbers and
 * flags, default the datastore implementation, and throw WebADEException when the resource is
 * missing, a required key is absent, or a number cannot be parsed. The load helper writes the
 * resource text into a temporary folder that JUnit creates for each test, and reads it through a
 * class loader that sees only that folder.
 */
package ca.bc.gov.webade.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.bc.gov.webade.WebADEConnectionDetails;
import ca.bc.gov.webade.WebADEException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebADEConnectionTest {

    /**
     * The four required keys. The tests below either add keys to this text or remove one from it.
     */
    private static final String REQUIRED =
        "webade.environment=DEV\nwebade.jdbc.url=jdbc:x\nwebade.userid=U\nwebade.password=P\n";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Loads the details through a loader that sees only the given resource text, or none. */
    private WebADEConnectionDetails load(String resource) throws Exception {
        if (resource != null) {
            FileOutputStream out = new FileOutputStream(
                new File(dir.getRoot(), "webade-connection.properties"));
            // Skipped when resource is null, so the folder holds no resource and the
            // missing-resource case can be tested.
            out.write(resource.getBytes("ISO-8859-1"));
            out.close();
        }
        WebADEConnectionDetails details = new WebADEConnectionDetails();
        WebADEConnection.loadWebADEConnectionDetails(
            new URLClassLoader(new URL[] {dir.getRoot().toURI().toURL()}, null), details);
        return details;
    }

    @Test
    public void readsTheResourceOfTheLoader() throws Exception {
        WebADEConnectionDetails details = load(REQUIRED
            + "webade.max.connections=12\nwebade.monitor.sleep.time=5\nwebade.ping.connections=true\n");
        assertEquals("jdbc:x", details.getWebadeJdbcUrl());
        assertEquals(12, details.getWebadeMaxConnections());
        assertEquals(5, details.getMonitorSleepTime());
        assertTrue(details.isPingConnectionsFlag());
        // The datastore implementation is not in the resource, so this is the value used when the
        // key is absent.
        assertEquals("ca.bc.gov.webade.WebADEDatabaseDatastore",
            details.getWebadeDatastoreImplementation());
    }

    @Test
    public void failsWithoutTheResourceOrARequiredKeyOrOnABadNumber() throws Exception {
        try {
            // Must come first in this test: the later loads write the resource into the same
            // folder.
            load(null);
            fail("no resource");
        } catch (WebADEException e) {
            // expected
        }
        try {
            load(REQUIRED.replaceAll("webade.userid=U\n", ""));
            fail("no user id");
        } catch (WebADEException e) {
            // The message must name the missing key.
            assertTrue(e.getMessage(), e.getMessage().indexOf("webade.userid") >= 0);
        }
        try {
            load(REQUIRED + "webade.max.connection.wait.time=soon\n");
            fail("bad number");
        } catch (WebADEException e) {
            // The message names the key whose value is not a number.
            assertTrue(e.getMessage(), e.getMessage().indexOf("webade.max.connection.wait.time") >= 0);
        }
    }
}
