/*
 * Carries one search attribute, the organization name. It is created with the object, so the
 * getter never returns null and callers fill it in place.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * The search attributes for finding organizations.
 */
public class OrganizationSearchObject implements Serializable {

    private static final long serialVersionUID = 2967150412275981036L;

    private TextSearchAttribute organizationName = new TextSearchAttribute();

    public TextSearchAttribute getOrganizationName() {
        return organizationName;
    }
}
