/*
 * Restricts values to a fixed list using List.contains, so matching is exact and case-sensitive.
 */
package ca.bc.gov.webade.validation;

import java.util.Arrays;

/**
 * Allows only the given values; with none given, any value.
 */
public class StringPreferenceValidator extends PreferenceValidator {

    private String[] allowableValues;

    public void setAllowableValues(String[] values) {
        this.allowableValues = values;
    }

    protected String validateValue(String value) {
        if (allowableValues == null || Arrays.asList(allowableValues).contains(value)) {
            return null;
        }
        // The message lists the choices in brackets, for example: is not one of [true, false].
        return "is not one of " + Arrays.asList(allowableValues) + ".";
    }
}
