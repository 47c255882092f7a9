/*
 * Adapts the datastore to the UserInfoService interface. Each lookup goes straight to
 * WebADEDatastore.getWebADEUserInfo, and a WebADEException from it is rethrown as a
 * UserInfoServiceException that keeps the cause and names the credentials.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.service.UserInfoService;
import ca.bc.gov.webade.user.service.UserInfoServiceException;

import java.io.Serializable;

/**
 * The user info service of an application, answered by its datastore.
 */
public class ApplicationUserInfoService implements UserInfoService, Serializable {

    private static final long serialVersionUID = 7353416981230553420L;

    private WebADEDatastore datastore;

    public ApplicationUserInfoService(WebADEDatastore datastore) {
        this.datastore = datastore;
    }

    public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials,
        boolean ignoreSessionCache) throws UserInfoServiceException {
        try {
            // ignoreSessionCache is passed through unchanged; this class keeps no cache of its
            // own.
            return datastore.getWebADEUserInfo(userCredentials, ignoreSessionCache);
        } catch (WebADEException e) {
            throw new UserInfoServiceException("Error loading user info for " + userCredentials, e);
        }
    }
}
