/*
 * Holds a role name and its mapped actions. A null action array becomes empty so callers can
 * always iterate, and equality and hashing use the name alone.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * An application role and the actions mapped to it. Roles are equal by name.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = -2262651327390429021L;

    private String name;
    private Action[] actions;

    /**
     * @param name the role name.
     * @param actions the actions mapped to the role.
     */
    public Role(String name, Action[] actions) {
        this.name = name;
        this.actions = actions == null ? new Action[0] : actions;
    }

    public String getName() {
        return name;
    }

    public Action[] getActions() {
        // Returns the held array itself, so changes to it change this role's actions.
        return actions;
    }

    public boolean equals(Object obj) {
        return obj instanceof Role && name != null && name.equals(((Role) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
