/*
 * Entry point for preference validation. It keeps two ordered rule maps, one for standalone
 * preferences and one for preference sets. validatePreferences runs every standalone rule against
 * the top-level preferences, then every set rule against the sets. It gathers all messages instead
 * of stopping at the first.
 */
package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the rules for preferences and preference sets and checks preferences against them, in
 * the order the rules were added.
 */
public class PreferencesValidator {

    /**
     * Insertion order fixes the order of the error messages. A key the map already holds replaces
     * its earlier rule.
     */
    private Map preferenceValidators = new LinkedHashMap();
    private Map preferenceSetValidators = new LinkedHashMap();

    /**
     * Adds a rule for the preferences outside any set that match the given one by type,
     * sub-type and name.
     */
    public void addPreferenceValidator(Preference pref, PreferenceValidator validator) {
        preferenceValidators.put(pref, validator);
    }

    /**
     * Adds a rule for the sets that match the given one by type, sub-type and set name.
     */
    public void addPreferenceSetValidator(PreferenceSet set, PreferenceSetValidator validator) {
        preferenceSetValidators.put(set, validator);
    }

    /**
     * @return one message per broken rule; empty when the preferences pass.
     */
    public String[] validatePreferences(Preferences prefs) {
        List errors = new ArrayList();
        // The null set name tells PreferenceValidator that these preferences are outside any set,
        // which leaves the set segment out of its label.
        for (Iterator i = preferenceValidators.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            ((PreferenceValidator) entry.getValue()).validate((Preference) entry.getKey(), null,
                prefs.getPreferences(), errors);
        }
        for (Iterator i = preferenceSetValidators.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            ((PreferenceSetValidator) entry.getValue()).validate((PreferenceSet) entry.getKey(),
                prefs.getPreferenceSets(), errors);
        }
        // Returns an empty array, never null, when no rule is broken.
        return (String[]) errors.toArray(new String[errors.size()]);
    }
}
