package ca.bc.gov.webade.j2ee;

/**
 * Signals that an invalid HTTP request was provided.
 *
 *
 */
final class InvalidRequestException
    extends Exception {

    /** The serial version unique identifier */
    private static final long serialVersionUID = 5104959554258216674L;

    /** Creates a new instance */
    InvalidRequestException() {
        // The constructors are package-private, so only ca.bc.gov.webade.j2ee code can create it.
        // As a checked exception it must be caught or declared.
        super();
    }

    /**
     * Creates a new instance with a custom message and cause.
     *
     * @param message The custom message identifying the
     *                exception condition.
     * @param cause The cause of the exception or null.
     */
    InvalidRequestException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new instance with a custom message.
     *
     * @param message The custom message identifying the
     *                exception condition.
     */
    InvalidRequestException(final String message) {
        super(message);
    }

    /**
     * Creates a new instance with a cause.
     *
     * @param cause The cause of the exception or null.
     */
    InvalidRequestException(final Throwable cause) {
        // Throwable sets the message to cause.toString() when the cause is non-null and leaves it
        // null otherwise.
        super(cause);
    }

}
