package ca.bc.gov.webade.validation;

public class PreferenceValidator {
    public void setMinOccurrenceCount(int count) {
    }
    public void setMaxOccurrenceCount(int count) {
    }
}
