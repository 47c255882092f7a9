/*
 * Pairs a user's credentials with the roles that user holds, and answers whether a given role is
 * among them by scanning the array.
 */
package ca.bc.gov.webade.user;

import ca.bc.gov.webade.Role;

import java.io.Serializable;

/**
 * The application roles that a user holds.
 */
public class WebADEUserPermissions implements Serializable {

    private static final long serialVersionUID = -4590274437265802941L;

    private UserCredentials userCredentials;
    private Role[] roles;

    /**
     * @param userCredentials the user, or null for the public permissions.
     * @param roles the roles the user holds.
     */
    public WebADEUserPermissions(UserCredentials userCredentials, Role[] roles) {
        this.userCredentials = userCredentials;
        // A null roles array becomes an empty one, so isUserInRole loops without a null check and
        // returns false.
        this.roles = roles == null ? new Role[0] : roles;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public Role[] getRoles() {
        return roles;
    }

    public boolean isUserInRole(Role role) {
        for (int i = 0; i < roles.length; i++) {
            // Stops at the first match, so duplicate roles in the array change nothing.
            if (roles[i].equals(role)) {
                return true;
            }
        }
        return false;
    }
}
