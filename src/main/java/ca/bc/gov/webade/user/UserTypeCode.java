/*
 * Fixed set of three user types as constants. The private constructor means only these three
 * instances are ever created here, and getUserTypeCode maps a stored code string back to one of
 * them.
 */
package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * The type of a user, which decides the directory it comes from.
 */
public final class UserTypeCode implements Serializable {

    private static final long serialVersionUID = 3640932318476211559L;

    public static final UserTypeCode GOVERNMENT = new UserTypeCode("GOV");
    public static final UserTypeCode BUSINESS_PARTNER = new UserTypeCode("BUS");
    public static final UserTypeCode INDIVIDUAL = new UserTypeCode("IND");

    private String codeValue;

    private UserTypeCode(String codeValue) {
        this.codeValue = codeValue;
    }

    /**
     * @return the user type of that code value, or null for an unknown one.
     */
    public static UserTypeCode getUserTypeCode(String codeValue) {
        // Lookup is exact and case-sensitive because it calls equals on the constant's code. "GOV"
        // returns GOVERNMENT, while "gov" or null returns null.
        UserTypeCode[] codes = {GOVERNMENT, BUSINESS_PARTNER, INDIVIDUAL};
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].codeValue.equals(codeValue)) {
                return codes[i];
            }
        }
        return null;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public boolean equals(Object obj) {
        // Compares by code value rather than by identity, so a deserialized copy still equals its
        // constant.
        return obj instanceof UserTypeCode && codeValue.equals(((UserTypeCode) obj).codeValue);
    }

    public int hashCode() {
        return codeValue.hashCode();
    }

    public String toString() {
        return codeValue;
    }
}
