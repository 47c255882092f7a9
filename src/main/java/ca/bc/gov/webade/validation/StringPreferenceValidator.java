package ca.bc.gov.webade.validation;

public class StringPreferenceValidator extends PreferenceValidator {
    public void setAllowableValues(String[] values) {
    }
}
