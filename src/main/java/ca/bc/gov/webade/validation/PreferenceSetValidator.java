package ca.bc.gov.webade.validation;

import ca.bc.gov.webade.Preference;

public class PreferenceSetValidator {
    public void setMinOccurrenceCount(int count) {
    }
    public void setMaxOccurrenceCount(int count) {
    }
    public void addPreferenceValidator(Preference pref, PreferenceValidator validator) {
    }
}
