/*
 * A list of preferences of one type, kept in insertion order with duplicates allowed and searched
 * by linear scans. Lookups filter on sub-type and set name, where a null set name selects
 * preferences outside any set. getPreference builds on getPreferenceSet, and
 * getWebADEPreferencesBySubType returns a new container sharing the same preference objects.
 */
package ca.bc.gov.webade.preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The preferences of one type, in the order they were added.
 */
public class WebADEPreferences implements Serializable {

    private static final long serialVersionUID = -8474632180473961223L;

    private WebADEPreferenceType preferenceType;
    /**
     * Nothing rejects duplicates, so when two preferences share sub-type, set and name,
     * getPreference finds the one added first.
     */
    private List preferences = new ArrayList();

    public WebADEPreferences(WebADEPreferenceType preferenceType) {
        this.preferenceType = preferenceType;
    }

    public WebADEPreferenceType getPreferenceType() {
        return preferenceType;
    }

    public void addPreference(WebADEPreference preference) {
        preferences.add(preference);
    }

    /**
     * @return all preferences, a List of WebADEPreference.
     */
    public List getPreferences() {
        // Returns the live list, not a copy, so changes made through it alter this object.
        return preferences;
    }

    /**
     * @return the first preference of that sub-type and name outside any set, or null.
     */
    public WebADEPreference getPreference(String subType, String name) {
        List found = getPreferenceSet(subType, null);
        for (Iterator i = found.iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            if (pref.getPreferenceName().equals(name)) {
                return pref;
            }
        }
        return null;
    }

    /**
     * @return the preferences of that sub-type in the named set (null: outside any set), a List
     * of WebADEPreference.
     */
    public List getPreferenceSet(String subType, String setName) {
        List found = new ArrayList();
        for (Iterator i = preferences.iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            if (pref.getPreferenceSubType().equals(subType)
                && (setName == null ? pref.getPreferenceSetName() == null
                    : setName.equals(pref.getPreferenceSetName()))) {
                found.add(pref);
            }
        }
        return found;
    }

    /**
     * @return the distinct sub-types, a List of String in first-seen order.
     */
    public List getPreferenceSubTypes() {
        List subTypes = new ArrayList();
        for (Iterator i = preferences.iterator(); i.hasNext();) {
            String subType = ((WebADEPreference) i.next()).getPreferenceSubType();
            // Keeps first-seen order, so sub-types A, B, A give [A, B].
            if (!subTypes.contains(subType)) {
                subTypes.add(subType);
            }
        }
        return subTypes;
    }

    /**
     * @return the preferences of that sub-type, sets included, with this type.
     */
    public WebADEPreferences getWebADEPreferencesBySubType(String subType) {
        // Keeps this container's type and includes set members, whereas getPreference ignores
        // them.
        WebADEPreferences result = new WebADEPreferences(preferenceType);
        for (Iterator i = preferences.iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            if (pref.getPreferenceSubType().equals(subType)) {
                result.addPreference(pref);
            }
        }
        return result;
    }
}
