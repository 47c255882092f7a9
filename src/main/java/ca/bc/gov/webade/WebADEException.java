package ca.bc.gov.webade;

/**
 * WebADEException is thrown when WebADE encounters a problem. The purpose of this exception
 * is to encapsulate all other exceptions, such as SQLExceptions, thereby keeping the API clean
 * from all underlying classes that might not necessarily be used.
 */
public class WebADEException extends Exception {

    /**
     * Fixed value so serialized instances stay compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 3977301018746828855L;

    /**
     * No-arg Constructor.
     */
    public WebADEException() {
        super();
    }

    /**
     * Constructor that takes a detail message.
     */
    public WebADEException(String message) {
        super(message);
    }

    /**
     * Constructor needed to support nested exceptions.
     */
    public WebADEException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor needed to support nested exceptions.
     */
    public WebADEException(String message, Exception root) {
        super(message, root);
    }

    /**
     * A clean way to get to the next nested Exception
     */
    public Exception getNextException() {
        // Returns null when there is no cause or when the cause is an Error rather than an
        // Exception.
        return ((getCause() instanceof Exception)? (Exception) getCause(): null);
    }
}
