/*
 * Moves preferences between forms. loadWebADEPreferences fills a WebADEPreferences from an
 * iterator, and mergePreferences lays file preferences over database ones by sub-type, set and
 * name. toPreferences rebuilds the Preference and PreferenceSet objects of the Preferences form.
 * Both the merge and the conversion walk getPreferences in its stored order.
 */
package ca.bc.gov.webade.preferences.util;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.Preferences;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceIterator;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Builds, merges and converts WebADEPreferences.
 */
public final class WebADEPreferenceUtils {

    private WebADEPreferenceUtils() {
    }

    /**
     * @return the preferences the iterator reads, all of the given type.
     */
    public static WebADEPreferences loadWebADEPreferences(WebADEPreferenceIterator iterator,
        WebADEPreferenceType preferenceType) throws WebADEException {
        WebADEPreferences prefs = new WebADEPreferences(preferenceType);
        // Reads until hasNext is false; a failing read propagates, and the partly filled result is
        // never returned.
        while (iterator.hasNext()) {
            prefs.addPreference(iterator.next());
        }
        return prefs;
    }

    /**
     * Merges the preferences of a file over those of the database: where sub-type, set and name
     * match, the file's preferences replace the database's; everything else of both is kept.
     *
     * @return the merged preferences, of the database preferences' type.
     */
    public static WebADEPreferences mergePreferences(WebADEPreferences databasePrefs,
        WebADEPreferences filePrefs) {
        // Collects the file keys first, so each database preference costs one set lookup.
        Set fileKeys = new HashSet();
        for (Iterator i = filePrefs.getPreferences().iterator(); i.hasNext();) {
            fileKeys.add(getKey((WebADEPreference) i.next()));
        }
        WebADEPreferences merged = new WebADEPreferences(databasePrefs.getPreferenceType());
        for (Iterator i = databasePrefs.getPreferences().iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            // A database preference is dropped when a file preference shares its key. For example,
            // database x=1 and y=2 with file x=9, all in the same sub-type and set, give y=2 then
            // x=9.
            if (!fileKeys.contains(getKey(pref))) {
                merged.addPreference(pref);
            }
        }
        // File preferences follow the surviving database ones, in the file's own order and with
        // any duplicates within the file kept.
        for (Iterator i = filePrefs.getPreferences().iterator(); i.hasNext();) {
            merged.addPreference((WebADEPreference) i.next());
        }
        return merged;
    }

    /**
     * @return the legacy form: one Preference per preference outside a set, and one
     * PreferenceSet per sub-type and set name.
     */
    public static Preferences toPreferences(WebADEPreferences webadePrefs) {
        String type = webadePrefs.getPreferenceType().getPreferenceType();
        Preferences prefs = new Preferences();
        Map sets = new HashMap();
        for (Iterator i = webadePrefs.getPreferences().iterator(); i.hasNext();) {
            WebADEPreference webadePref = (WebADEPreference) i.next();
            Preference pref = new Preference();
            pref.setPreferenceType(type);
            pref.setPreferenceSubType(webadePref.getPreferenceSubType());
            pref.setPreferenceName(webadePref.getPreferenceName());
            pref.addPreferenceValue(webadePref.getPreferenceValue());
            // A preference outside any set becomes a top-level Preference carrying its single
            // value.
            if (webadePref.getPreferenceSetName() == null) {
                prefs.addPreference(pref);
                continue;
            }
            // Keyed on sub-type and set name together, so sets with the same name under different
            // sub-types stay separate.
            String setKey = webadePref.getPreferenceSubType() + "\n"
                + webadePref.getPreferenceSetName();
            PreferenceSet set = (PreferenceSet) sets.get(setKey);
            if (set == null) {
                set = new PreferenceSet(webadePref.getPreferenceSetName());
                set.setPreferenceType(type);
                set.setPreferenceSubType(webadePref.getPreferenceSubType());
                sets.put(setKey, set);
                // Added to the result when first created, so sets appear in the order their first
                // member was met; later members join the same object.
                prefs.addPreferenceSet(set);
            }
            set.addPreference(pref);
        }
        return prefs;
    }

    /**
     * The newline separator keeps fields apart, so sub-type a with name bc differs from ab with c.
     * A null set name enters the key as the text null, the same for every preference outside a
     * set.
     */
    private static String getKey(WebADEPreference pref) {
        return pref.getPreferenceSubType() + "\n" + pref.getPreferenceSetName() + "\n"
            + pref.getPreferenceName();
    }
}
