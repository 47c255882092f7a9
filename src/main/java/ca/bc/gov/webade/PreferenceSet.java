/*
 * A mutable bean that groups legacy preferences under a set name fixed at construction. Type and
 * sub-type are set afterwards, and preferences are appended to a list in insertion order.
 */
package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A legacy named set of preferences of one type and sub-type.
 */
public class PreferenceSet implements Serializable {

    private static final long serialVersionUID = 2733394861407762431L;

    private String preferenceSetName;
    private String preferenceType;
    private String preferenceSubType;
    /**
     * Starts empty and is never null. Adding the same Preference twice keeps both entries.
     */
    private List preferences = new ArrayList();

    public PreferenceSet(String preferenceSetName) {
        this.preferenceSetName = preferenceSetName;
    }

    public String getPreferenceSetName() {
        return preferenceSetName;
    }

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

    public void addPreference(Preference preference) {
        preferences.add(preference);
    }

    /**
     * @return the preferences, a List of Preference.
     */
    public List getPreferences() {
        // Returns the live list, so callers can change the set through it.
        return preferences;
    }
}
