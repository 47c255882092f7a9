/*
 * Carries one search attribute, the group name. It is created with the object, so the getter never
 * returns null and callers fill it in place.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * The search attributes for finding groups.
 */
public class GroupSearchObject implements Serializable {

    private static final long serialVersionUID = -3326011583517947014L;

    private TextSearchAttribute groupName = new TextSearchAttribute();

    public TextSearchAttribute getGroupName() {
        return groupName;
    }
}
