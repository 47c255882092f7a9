/*
 * Immutable value holding one preference's sub-type, optional set name, name and value.
 * WebADEPreferences searches these by sub-type and set name, and the merge utilities key them on
 * sub-type, set and name.
 */
package ca.bc.gov.webade.preferences;

import java.io.Serializable;

/**
 * One preference: sub-type, the set it belongs to (or null), name and value.
 */
public class WebADEPreference implements Serializable {

    private static final long serialVersionUID = 6613218479346791170L;

    private String preferenceSubType;
    /**
     * Null marks a preference outside any set; getPreference in WebADEPreferences finds only such
     * preferences.
     */
    private String preferenceSetName;
    private String preferenceName;
    private String preferenceValue;

    public WebADEPreference(String preferenceSubType, String preferenceSetName,
        String preferenceName, String preferenceValue) {
        this.preferenceSubType = preferenceSubType;
        this.preferenceSetName = preferenceSetName;
        this.preferenceName = preferenceName;
        this.preferenceValue = preferenceValue;
    }

    public String getPreferenceSubType() {
        return preferenceSubType;
    }

    /**
     * @return the name of the preference set, or null for a preference outside any set.
     */
    public String getPreferenceSetName() {
        return preferenceSetName;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public String getPreferenceValue() {
        return preferenceValue;
    }
}
