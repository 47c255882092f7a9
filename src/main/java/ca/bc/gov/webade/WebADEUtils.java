/*
 * Holds the framework version as a fixed constant behind a static getter; the private constructor
 * stops instances being made.
 */
package ca.bc.gov.webade;

/**
 * General WebADE information.
 */
public final class WebADEUtils {

    private static final String WEBADE_VERSION = "4.0.0";

    private WebADEUtils() {
    }

    /**
     * @return the version of this WebADE framework, passed to the datastore's procedures.
     */
    public static String getWebADEVersion() {
        return WEBADE_VERSION;
    }
}
