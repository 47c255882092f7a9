/*
 * Combines a datastore euser id, the user's info, and permissions built once in the constructor
 * from the info's credentials and the granted roles. Role checks delegate to those permissions,
 * and identity rests on the euser id alone.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.Serializable;

/**
 * A user stored in the WebADE datastore, identified by its euser id, with the application roles
 * granted to it.
 */
public class EUser implements User, Serializable {

    private static final long serialVersionUID = -8039536217263829546L;

    private long euserId;
    private WebADEUserInfo userInfo;
    private WebADEUserPermissions permissions;

    /**
     * @param euserId the datastore id of the user.
     * @param userInfo the user's information and credentials.
     * @param roles the application roles granted to the user.
     */
    public EUser(long euserId, WebADEUserInfo userInfo, Role[] roles) {
        this.euserId = euserId;
        this.userInfo = userInfo;
        // The permissions are built here once, so the roles stay fixed for the life of this
        // object. userInfo must be non-null at this point.
        this.permissions = new WebADEUserPermissions(userInfo.getUserCredentials(), roles);
    }

    public long getEuserId() {
        return euserId;
    }

    public WebADEUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * @return the user's credentials and the roles granted to the user.
     */
    public WebADEUserPermissions getWebADEUserPermissions() {
        return permissions;
    }

    public String getUserId() {
        UserCredentials creds = userInfo.getUserCredentials();
        // Joins directory and account with one backslash. For example, directory DIR and account
        // acct give DIR\acct.
        return creds.getSourceDirectory() + "\\" + creds.getAccountName();
    }

    public boolean isUserInRole(Role role) {
        return permissions.isUserInRole(role);
    }

    public boolean equals(Object obj) {
        return obj instanceof EUser && ((EUser) obj).euserId == euserId;
    }

    public int hashCode() {
        // The cast keeps the low 32 bits, so 4294967297 hashes to 1. Equal ids still give equal
        // hashes, which keeps hashCode consistent with equals.
        return (int) euserId;
    }

    public String toString() {
        return getUserId();
    }
}
