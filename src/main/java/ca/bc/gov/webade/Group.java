/*
 * Pairs a group GUID with a name. Equality and hashing use the GUID only, so two groups with the
 * same GUID are equal even when their names differ.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.user.GUID;

import java.io.Serializable;

/**
 * A group of users, identified by its GUID.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 2416738573934578147L;

    private GUID guid;
    private String name;

    public Group(GUID guid, String name) {
        this.guid = guid;
        this.name = name;
    }

    public GUID getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        // guid must be non-null for equals and hashCode.
        return obj instanceof Group && guid.equals(((Group) obj).guid);
    }

    public int hashCode() {
        return guid.hashCode();
    }
}
