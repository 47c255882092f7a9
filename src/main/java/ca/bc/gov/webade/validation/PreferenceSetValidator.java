/*
 * Checks preference sets in two stages. First it picks the sets whose type, sub-type and set name
 * equal the key's and checks how many there are. Then, for each matching set, it runs every
 * registered PreferenceValidator over that set's own preferences. Both stages add to the same
 * caller-supplied error list, in the order the rules were registered.
 */
package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks how many times a preference set occurs (default 0 to 1), and applies its preference
 * validators inside each matching set.
 */
public class PreferenceSetValidator {

    private int minOccurrenceCount = 0;
    private int maxOccurrenceCount = 1;
    /**
     * Keys are Preference objects used only as match templates. LinkedHashMap keeps the rules in
     * insertion order, so messages come out in a stable order, and adding a key the map already
     * holds replaces its validator.
     */
    private Map preferenceValidators = new LinkedHashMap();

    public void setMinOccurrenceCount(int count) {
        this.minOccurrenceCount = count;
    }

    public void setMaxOccurrenceCount(int count) {
        this.maxOccurrenceCount = count;
    }

    /**
     * Adds a rule for the preferences inside the set that match the given one by type, sub-type
     * and name.
     */
    public void addPreferenceValidator(Preference pref, PreferenceValidator validator) {
        preferenceValidators.put(pref, validator);
    }

    /**
     * Checks the sets that match the key by type, sub-type and set name.
     *
     * @param sets the sets to look in, a List of PreferenceSet
     * @param errors the List of String to which a message per broken rule is added
     */
    void validate(PreferenceSet key, List sets, List errors) {
        // Matching uses null-safe equality, so a key with a null sub-type matches only sets whose
        // sub-type is also null.
        List matching = new ArrayList();
        for (Iterator i = sets.iterator(); i.hasNext();) {
            PreferenceSet set = (PreferenceSet) i.next();
            if (PreferenceValidator.equal(key.getPreferenceType(), set.getPreferenceType())
                && PreferenceValidator.equal(key.getPreferenceSubType(),
                    set.getPreferenceSubType())
                && PreferenceValidator.equal(key.getPreferenceSetName(),
                    set.getPreferenceSetName())) {
                matching.add(set);
            }
        }
        // The count is checked even when it is zero, so a minimum of 1 reports a missing set. With
        // the defaults, two matching sets give "occurs 2 time(s); allowed from 0 to 1."
        PreferenceValidator.checkOccurrences("Preference set " + key.getPreferenceType() + "/"
            + key.getPreferenceSubType() + "/" + key.getPreferenceSetName(), matching.size(),
            minOccurrenceCount, maxOccurrenceCount, errors);
        for (Iterator i = matching.iterator(); i.hasNext();) {
            PreferenceSet set = (PreferenceSet) i.next();
            // The set name is passed so inner messages read type/sub-type/set/name. Because each
            // set is checked separately, the inner occurrence limits apply per set, not across all
            // sets.
            for (Iterator j = preferenceValidators.entrySet().iterator(); j.hasNext();) {
                Map.Entry entry = (Map.Entry) j.next();
                ((PreferenceValidator) entry.getValue()).validate((Preference) entry.getKey(),
                    set.getPreferenceSetName(), set.getPreferences(), errors);
            }
        }
    }
}
