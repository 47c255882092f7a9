/*
 * Reports an invalid application configuration as a WebADEException that carries a message and no
 * root cause.
 */
package ca.bc.gov.webade.config;

import ca.bc.gov.webade.WebADEException;

/**
 * Thrown when an application's configuration is invalid.
 */
public class ConfigurationException extends WebADEException {

    private static final long serialVersionUID = -7263309958741950713L;

    public ConfigurationException(String message) {
        super(message);
    }
}
