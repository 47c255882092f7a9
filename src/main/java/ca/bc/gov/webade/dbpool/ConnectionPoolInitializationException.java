/*
 * Reports missing or invalid connection pool settings as a checked exception that carries only a
 * message and is separate from WebADEException.
 */
package ca.bc.gov.webade.dbpool;

/**
 * Thrown when a connection pool's settings are missing or invalid.
 */
public class ConnectionPoolInitializationException extends Exception {

    private static final long serialVersionUID = 1918475501923174627L;

    public ConnectionPoolInitializationException(String message) {
        super(message);
    }
}
