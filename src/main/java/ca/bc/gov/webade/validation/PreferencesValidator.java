package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;

public class PreferencesValidator {
    public void addPreferenceValidator(Preference pref, PreferenceValidator validator) {
    }
    public void addPreferenceSetValidator(PreferenceSet set, PreferenceSetValidator validator) {
    }
    public String[] validatePreferences(Preferences prefs) {
        return new String[0];
    }
}
