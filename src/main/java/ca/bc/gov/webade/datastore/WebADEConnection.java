/*
 * Loads the WebADE datastore connection settings from a properties resource on the classpath into
 * a WebADEConnectionDetails object. loadWebADEConnectionDetails reads the resource once and then
 * fills each field. Four string settings go through required, which fails when the key is absent.
 * The numeric and flag settings fall back to whatever value the details already hold. The caller
 * should therefore set any defaults on the details before this call.
 */
package ca.bc.gov.webade.datastore;

import ca.bc.gov.webade.WebADEConnectionDetails;
import ca.bc.gov.webade.WebADEException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the WebADE connection details from the connection jar.
 */
public class WebADEConnection {

    /**
     * The properties resource of the connection jar.
     */
    public static final String CONNECTION_RESOURCE = "webade-connection.properties";

    /**
     * Fills the details from the resource webade-connection.properties that the given loader
     * finds. webade.environment, webade.jdbc.url, webade.userid and webade.password are
     * required; the other keys keep the details' defaults when absent.
     * @throws WebADEException if the resource or a required key is missing or a number is bad.
     */
    public static void loadWebADEConnectionDetails(ClassLoader loader,
        WebADEConnectionDetails details) throws WebADEException, IOException {
        // The given loader does the lookup, so the caller chooses which classpath supplies the
        // resource; a null stream means it was not found.
        InputStream in = loader.getResourceAsStream(CONNECTION_RESOURCE);
        if (in == null) {
            throw new WebADEException("Resource " + CONNECTION_RESOURCE + " not found.");
        }
        Properties props = new Properties();
        try {
            props.load(in);
        } finally {
            // Closing the stream in finally releases it even when load fails on a malformed file.
            in.close();
        }
        // Required values are trimmed, so whitespace around them in the file is dropped. An empty
        // value passes the check and is stored as an empty string.
        details.setWebadeEnvironment(required(props, "webade.environment"));
        details.setWebadeJdbcUrl(required(props, "webade.jdbc.url"));
        details.setWebadeUserid(required(props, "webade.userid"));
        details.setWebadePassword(required(props, "webade.password"));
        // number returns a long, which is narrowed to int for the two pool-size fields.
        details.setWebadeMinConnections((int) number(props, "webade.min.connections",
            details.getWebadeMinConnections()));
        details.setWebadeMaxConnections((int) number(props, "webade.max.connections",
            details.getWebadeMaxConnections()));
        details.setMonitorSleepTime(number(props, "webade.monitor.sleep.time",
            details.getMonitorSleepTime()));
        // Boolean.valueOf gives true only for "true" in any case, so "yes" sets false without
        // failing. The default is the current flag written as text, so an absent key keeps it
        // unchanged.
        details.setPingConnectionsFlag(Boolean.valueOf(props.getProperty("webade.ping.connections",
            String.valueOf(details.isPingConnectionsFlag())).trim()).booleanValue());
        details.setPoolConnectionsFlag(Boolean.valueOf(props.getProperty("webade.pool.connections",
            String.valueOf(details.isPoolConnectionsFlag())).trim()).booleanValue());
        details.setWebadeMaxConnectionCheckoutTime(number(props,
            "webade.max.connection.checkout.time", details.getWebadeMaxConnectionCheckoutTime()));
        details.setWebadeMaxConnectionIdleTime(number(props, "webade.max.connection.idle.time",
            details.getWebadeMaxConnectionIdleTime()));
        details.setWebadeMaxConnectionWaitTime(number(props, "webade.max.connection.wait.time",
            details.getWebadeMaxConnectionWaitTime()));
        // The result is trimmed whether it comes from the file or from the current value. The
        // details must therefore not hold null here when the key is absent.
        details.setWebadeDatastoreImplementation(props.getProperty("webade.datastore.implementation",
            details.getWebadeDatastoreImplementation()).trim());
    }

    /**
     * Returns the trimmed value of a key that must be present. An absent key raises a
     * WebADEException that names the resource and the key.
     */
    private static String required(Properties props, String key) throws WebADEException {
        String value = props.getProperty(key);
        if (value == null) {
            throw new WebADEException(CONNECTION_RESOURCE + " has no " + key + ".");
        }
        return value.trim();
    }

    /**
     * Reads an optional whole-number setting. An absent key gives the default. Present text is
     * trimmed and parsed as a long, so " 5 " gives 5, while "5s" or "1.5" raises a WebADEException
     * quoting the raw value.
     */
    private static long number(Properties props, String key, long defaultValue)
        throws WebADEException {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new WebADEException(CONNECTION_RESOURCE + ": " + key + " is not a number: " + value);
        }
    }
}
