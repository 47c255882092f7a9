/*
 * A WebADEException subtype that carries only a message, so callers can catch it apart from other
 * WebADE failures.
 */
package ca.bc.gov.webade;

/**
 * Thrown when a role in an organization resolves to more than one user.
 */
public class IndeterminateAuthorizationsException extends WebADEException {

    private static final long serialVersionUID = -6917227713264871355L;

    public IndeterminateAuthorizationsException(String message) {
        super(message);
    }
}
