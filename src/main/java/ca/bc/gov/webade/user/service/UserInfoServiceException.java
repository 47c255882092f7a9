/*
 * Exception for failed user info lookups. Its only constructor needs both a message and the root
 * exception, which it passes to WebADEException.
 */
package ca.bc.gov.webade.user.service;

import ca.bc.gov.webade.WebADEException;

/**
 * Thrown when the user info service cannot answer; the cause holds the original failure.
 */
public class UserInfoServiceException extends WebADEException {

    private static final long serialVersionUID = 8112870442653304516L;

    public UserInfoServiceException(String message, Exception root) {
        super(message, root);
    }
}
