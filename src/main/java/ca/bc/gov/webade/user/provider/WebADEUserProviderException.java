/*
 * Exception for provider failures. It is built from a message alone, or from a message plus the
 * root exception, both passed to WebADEException.
 */
package ca.bc.gov.webade.user.provider;

import ca.bc.gov.webade.WebADEException;

/**
 * Thrown by a user provider that cannot answer.
 */
public class WebADEUserProviderException extends WebADEException {

    private static final long serialVersionUID = -1218937414505521713L;

    public WebADEUserProviderException(String message) {
        super(message);
    }

    public WebADEUserProviderException(String message, Exception root) {
        super(message, root);
    }
}
