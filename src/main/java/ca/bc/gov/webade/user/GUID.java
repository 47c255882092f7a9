/*
 * Parses a GUID string into one canonical value of 32 upper-case hex digits, and prints it back
 * with braces and dashes. Equality and hashing use only that canonical value, so different
 * spellings of the same GUID compare equal.
 */
package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * A 128-bit globally unique identifier, held as 32 upper-case hex digits.
 */
public final class GUID implements Serializable {

    private static final long serialVersionUID = -3524961722372093816L;

    private String hex;

    /**
     * @param guid 32 hex digits, or the Microsoft form {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
     * @throws IllegalArgumentException if the string is in neither form.
     */
    public GUID(String guid) {
        // A null input becomes empty, so it fails the pattern check below and throws
        // IllegalArgumentException instead of a NullPointerException.
        String value = guid == null ? "" : guid.trim();
        // Braces come off only when a 36-character body sits inside them. A 34-character braced
        // form without dashes is kept as is and then rejected.
        if (value.length() == 38 && value.charAt(0) == '{' && value.charAt(37) == '}') {
            value = value.substring(1, 37);
        }
        // For example, 0123abcd-4567-89AB-cdef-0123456789ab loses its dashes at 8, 13, 18 and 23
        // and becomes 32 digits. The dashed form is also accepted without braces.
        if (value.length() == 36 && value.charAt(8) == '-' && value.charAt(13) == '-'
            && value.charAt(18) == '-' && value.charAt(23) == '-') {
            value = value.substring(0, 8) + value.substring(9, 13) + value.substring(14, 18)
                + value.substring(19, 23) + value.substring(24);
        }
        if (!value.matches("[0-9A-Fa-f]{32}")) {
            throw new IllegalArgumentException("Invalid GUID: " + guid);
        }
        // Upper-casing here makes equals and hashCode ignore the case of the input.
        this.hex = value.toUpperCase();
    }

    /**
     * @return the Microsoft form, {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
     */
    public String toMicrosoftGUIDString() {
        return "{" + hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
            + "-" + hex.substring(16, 20) + "-" + hex.substring(20) + "}";
    }

    public boolean equals(Object obj) {
        return obj instanceof GUID && hex.equals(((GUID) obj).hex);
    }

    public int hashCode() {
        return hex.hashCode();
    }

    /**
     * @return the 32 hex digits.
     */
    public String toString() {
        return hex;
    }
}
