package ca.bc.gov.webade.user.service;

import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;

/**
 * A simple API for getting information about users.
 */
public interface UserInfoService {

    /**
     * @return the user's information, or null for an unknown user.
     */
    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials,
        boolean ignoreSessionCache) throws UserInfoServiceException;
}
