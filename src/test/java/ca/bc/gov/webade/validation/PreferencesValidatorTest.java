package ca.bc.gov.webade.validation;

import static org.junit.Assert.*;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;

import java.util.Arrays;

import org.junit.Test;

public class PreferencesValidatorTest {

    private static Preference pref(String subType, String value) {
        Preference pref = new Preference();
        pref.setPreferenceType("WDE");
        pref.setPreferenceSubType(subType);
        pref.setPreferenceName("p");
        if (value != null) {
            pref.addPreferenceValue(value);
        }
        return pref;
    }

    private static PreferenceSet set(String subType, String[] values) {
        PreferenceSet set = new PreferenceSet("s");
        set.setPreferenceType("WDE");
        set.setPreferenceSubType(subType);
        for (int i = 0; i < values.length; i++) {
            set.addPreference(pref(subType, values[i]));
        }
        return set;
    }

    @Test
    public void testSetRulesApplyInsideEachMatchingSet() {
        PreferenceSetValidator setValidator = new PreferenceSetValidator();
        setValidator.setMinOccurrenceCount(1);
        StringPreferenceValidator inSet = new StringPreferenceValidator();
        inSet.setMinOccurrenceCount(1);
        inSet.setAllowableValues(new String[] {"a"});
        setValidator.addPreferenceValidator(pref("x", null), inSet);
        PreferencesValidator validator = new PreferencesValidator();
        validator.addPreferenceSetValidator(set("x", new String[0]), setValidator);

        Preferences prefs = new Preferences();
        prefs.addPreference(pref("x", "z"));
        prefs.addPreferenceSet(set("y", new String[] {"z"}));
        assertEquals(Arrays.asList(new String[] {
            "Preference set WDE/x/s occurs 0 time(s); allowed from 1 to 1."}),
            Arrays.asList(validator.validatePreferences(prefs)));

        prefs.addPreferenceSet(set("x", new String[] {"a"}));
        assertEquals(0, validator.validatePreferences(prefs).length);
        prefs.addPreferenceSet(set("x", new String[] {"b", "a"}));
        assertEquals(Arrays.asList(new String[] {
            "Preference set WDE/x/s occurs 2 time(s); allowed from 1 to 1.",
            "Preference WDE/x/s/p value \"b\" is not one of [a].",
            "Preference WDE/x/s/p occurs 2 time(s); allowed from 1 to 1."}),
            Arrays.asList(validator.validatePreferences(prefs)));
    }
}
