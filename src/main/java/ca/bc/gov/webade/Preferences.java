/*
 * Gathers legacy preferences in two lists: single preferences and preference sets. Both start
 * empty, are filled in order by the add methods, and are returned live by their getters.
 */
package ca.bc.gov.webade;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Legacy preferences: single preferences and preference sets.
 */
public class Preferences implements Serializable {

    private static final long serialVersionUID = -1992466373380620548L;

    private List preferences = new ArrayList();
    /**
     * Kept apart from the single-preference list. A preference inside a set appears in preferences
     * only if it is added there too.
     */
    private List preferenceSets = new ArrayList();

    public void addPreference(Preference preference) {
        preferences.add(preference);
    }

    public void addPreferenceSet(PreferenceSet preferenceSet) {
        preferenceSets.add(preferenceSet);
    }

    /**
     * @return the preferences outside any set, a List of Preference.
     */
    public List getPreferences() {
        return preferences;
    }

    /**
     * @return the preference sets, a List of PreferenceSet.
     */
    public List getPreferenceSets() {
        return preferenceSets;
    }
}
