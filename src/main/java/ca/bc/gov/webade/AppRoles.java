/*
 * Keeps an application's roles as an array in datastore order and answers lookups by linear scan.
 * It finds a role by exact name, or finds roles by action, where a role matches if any of its
 * actions equals the given one by name.
 */
package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The roles of an application, in the order the datastore returned them.
 */
public class AppRoles implements Serializable {

    private static final long serialVersionUID = 6186327010465376962L;

    private Role[] roles;

    public AppRoles(Role[] roles) {
        // A null array becomes empty, so every scan below can rely on a non-null array.
        this.roles = roles == null ? new Role[0] : roles;
    }

    /**
     * @return the names of the roles.
     */
    public String[] getRoleNames() {
        String[] names = new String[roles.length];
        for (int i = 0; i < roles.length; i++) {
            names[i] = roles[i].getName();
        }
        return names;
    }

    /**
     * @return the role of that name, or null.
     */
    public Role getRole(String roleName) {
        for (int i = 0; i < roles.length; i++) {
            // The match is case-sensitive and the first match wins. A null roleName never matches,
            // so the method returns null.
            if (roles[i].getName().equals(roleName)) {
                return roles[i];
            }
        }
        return null;
    }

    /**
     * @return the roles that map an action equal to the given one.
     */
    public Role[] getRolesByAction(Action action) {
        List result = new ArrayList();
        for (int i = 0; i < roles.length; i++) {
            Action[] actions = roles[i].getActions();
            for (int j = 0; j < actions.length; j++) {
                if (actions[j].equals(action)) {
                    result.add(roles[i]);
                    // The scan stops at the first matching action, so each role is added once and
                    // roles keep their order.
                    break;
                }
            }
        }
        return (Role[]) result.toArray(new Role[result.size()]);
    }

    /**
     * @return the roles that map the named action.
     */
    public Role[] getRolesByAction(String actionName) {
        // The false flag has no effect, since Action equality compares names only.
        return getRolesByAction(new Action(actionName, false));
    }
}
