/*
 * Base rule for one preference. It finds the preferences that match a key by type, sub-type and
 * name, passes each of their values to validateValue, and counts the values. Both the per-value
 * errors and a count error go into a shared list. Subclasses override only validateValue, and the
 * static helpers are shared with PreferenceSetValidator.
 */
package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;

import java.util.Iterator;
import java.util.List;

/**
 * Checks how many times a preference occurs: at least the minimum (default 0) and at most the
 * maximum (default 1) values. Subclasses also check each value.
 */
public class PreferenceValidator {

    private int minOccurrenceCount = 0;
    private int maxOccurrenceCount = 1;

    public void setMinOccurrenceCount(int count) {
        this.minOccurrenceCount = count;
    }

    public void setMaxOccurrenceCount(int count) {
        this.maxOccurrenceCount = count;
    }

    /**
     * Checks the values of the preferences that match the key by type, sub-type and name.
     *
     * @param key the preference the rule is for
     * @param setName the name of the set the preferences are in, or null outside any set
     * @param preferences the preferences to look in, a List of Preference
     * @param errors the List of String to which a message per broken rule is added
     */
    void validate(Preference key, String setName, List preferences, List errors) {
        // For type WDE, sub-type app-config, set extensions and name extension, the label is
        // Preference WDE/app-config/extensions/extension. Outside a set, the set segment is
        // dropped.
        String label = "Preference " + key.getPreferenceType() + "/" + key.getPreferenceSubType()
            + "/" + (setName == null ? "" : setName + "/") + key.getPreferenceName();
        int count = 0;
        for (Iterator i = preferences.iterator(); i.hasNext();) {
            Preference pref = (Preference) i.next();
            if (equal(key.getPreferenceType(), pref.getPreferenceType())
                && equal(key.getPreferenceSubType(), pref.getPreferenceSubType())
                && equal(key.getPreferenceName(), pref.getPreferenceName())) {
                // Values are counted, not preferences. One preference holding two values counts 2,
                // the same as two preferences with one value each.
                for (Iterator j = pref.getPreferenceValues().iterator(); j.hasNext();) {
                    count++;
                    String value = (String) j.next();
                    String error = validateValue(value);
                    if (error != null) {
                        // Value errors are added during the scan, so they always come before this
                        // preference's occurrence error.
                        errors.add(label + " value \"" + value + "\" " + error);
                    }
                }
            }
        }
        checkOccurrences(label, count, minOccurrenceCount, maxOccurrenceCount, errors);
    }

    /**
     * @return why the value is not allowed, or null if it is.
     */
    protected String validateValue(String value) {
        return null;
    }

    static void checkOccurrences(String label, int count, int min, int max, List errors) {
        // The range is inclusive. With min 0 and max 1, a count of 2 fails, and a min above the
        // max makes every count fail.
        if (count < min || count > max) {
            errors.add(label + " occurs " + count + " time(s); allowed from " + min + " to "
                + max + ".");
        }
    }

    static boolean equal(String a, String b) {
        // Null-safe: two nulls match, while null and a non-null string do not.
        return a == null ? b == null : a.equals(b);
    }
}
