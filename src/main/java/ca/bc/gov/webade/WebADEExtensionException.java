/*
 * Reports that an extension could not be loaded or registered, as a WebADEException with either a
 * message alone or a message and its root cause.
 */
package ca.bc.gov.webade;

/**
 * Thrown when an extension cannot be loaded or registered.
 */
public class WebADEExtensionException extends WebADEException {

    private static final long serialVersionUID = 5238519032611482017L;

    public WebADEExtensionException(String message) {
        super(message);
    }

    public WebADEExtensionException(String message, Exception root) {
        super(message, root);
    }
}
