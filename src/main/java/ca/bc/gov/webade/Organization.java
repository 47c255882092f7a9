/*
 * Holds an organization id and name. Equality and hashing use the id alone, and toString returns
 * the name.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * An organization in which users are authorized to roles.
 */
public class Organization implements Serializable {

    private static final long serialVersionUID = -5460131637613893316L;

    private long id;
    private String name;

    public Organization(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        return obj instanceof Organization && ((Organization) obj).id == id;
    }

    public int hashCode() {
        // The cast keeps the low 32 bits of the id. Equal ids still hash alike.
        return (int) id;
    }

    public String toString() {
        return name;
    }
}
