package ca.bc.gov.webade.validation;

public class NumberPreferenceValidator extends PreferenceValidator {
    public void setNumberClass(Class numberClass) {
    }
    public void setMinValue(String value) {
    }
    public void setMaxValue(String value) {
    }
}
