/*
 * Holds an action name and a flag saying whether the action may obtain a connection without a
 * user. Equality and hashing use the name alone, so lookups such as AppRoles.getRolesByAction
 * match on name only.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * An application action. Two actions are equal when their names are equal, whatever their
 * privileged flags.
 */
public class Action implements Serializable {

    private static final long serialVersionUID = 4917503246371839573L;

    private String name;
    private boolean priviledged;

    /**
     * @param name the action name.
     * @param priviledged true if the action may obtain a connection without a user.
     */
    public Action(String name, boolean priviledged) {
        this.name = name;
        this.priviledged = priviledged;
    }

    public String getName() {
        return name;
    }

    public boolean isPriviledged() {
        return priviledged;
    }

    public boolean equals(Object obj) {
        // A null name on this side always gives false. The privileged flag is ignored, so ("x",
        // true) equals ("x", false).
        return obj instanceof Action && name != null && name.equals(((Action) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
