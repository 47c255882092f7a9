/*
 * A mutable bean for one legacy preference. Setters fill its type, sub-type and name, and values
 * are appended one at a time to a list that the getter returns directly.
 */
package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A legacy preference: type, sub-type, name and its values.
 */
public class Preference implements Serializable {

    private static final long serialVersionUID = -4140227651307384123L;

    private String preferenceType;
    private String preferenceSubType;
    private String preferenceName;
    /**
     * Starts empty and is never null. Values keep their insertion order, and duplicates are kept.
     */
    private List preferenceValues = new ArrayList();

    public String getPreferenceType() {
        return preferenceType;
    }

    public void setPreferenceType(String preferenceType) {
        this.preferenceType = preferenceType;
    }

    public String getPreferenceSubType() {
        return preferenceSubType;
    }

    public void setPreferenceSubType(String preferenceSubType) {
        this.preferenceSubType = preferenceSubType;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public void setPreferenceName(String preferenceName) {
        this.preferenceName = preferenceName;
    }

    public void addPreferenceValue(String value) {
        preferenceValues.add(value);
    }

    /**
     * @return the values, a List of String.
     */
    public List getPreferenceValues() {
        // Returns the live list, so changes made through it change this preference.
        return preferenceValues;
    }
}
