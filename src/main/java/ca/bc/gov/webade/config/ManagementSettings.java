/*
 * Sorts the entries of an application's management preference set, in one pass over the list, into
 * a flag, a manager class name and a property bag for everything else. Names are matched exactly
 * and case-sensitively. When a name appears more than once, the later entry overwrites the earlier
 * one.
 */
package ca.bc.gov.webade.config;

import ca.bc.gov.webade.preferences.WebADEPreference;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The management settings of an application, from its app-config preference set "management":
 * "enabled" ("true" enables), "class-name" (the ApplicationManager class) and the other entries
 * as the manager's properties.
 */
public class ManagementSettings {

    /**
     * The name of the app-config preference set that holds these settings.
     */
    public static final String MANAGEMENT_PREF_SET_NAME = "management";

    /**
     * The manager class used when the set names none.
     */
    public static final String DEFAULT_MANAGEMENT_CLASS =
        "ca.bc.gov.webade.management.PlatformApplicationManager";

    /**
     * Stays false unless an "enabled" entry holds exactly "true". For example, "yes" or "TRUE"
     * leaves management disabled.
     */
    private boolean managementEnabled = false;
    /**
     * The default stays only when no "class-name" entry is present; any entry with that name
     * replaces it.
     */
    private String managementClass = DEFAULT_MANAGEMENT_CLASS;
    private Properties managementProperties = new Properties();

    /**
     * @param managementPreferences the WebADEPreference entries of the management set.
     */
    public ManagementSettings(List managementPreferences) {
        for (Iterator i = managementPreferences.iterator(); i.hasNext();) {
            WebADEPreference pref = (WebADEPreference) i.next();
            if (pref.getPreferenceName().equals("enabled")) {
                managementEnabled = "true".equals(pref.getPreferenceValue());
            } else if (pref.getPreferenceName().equals("class-name")) {
                managementClass = pref.getPreferenceValue();
            } else {
                // Every other entry becomes a manager property under its own name. Properties
                // rejects a null name or value, so such an entry fails here.
                managementProperties.setProperty(pref.getPreferenceName(), pref.getPreferenceValue());
            }
        }
    }

    public boolean isManagementEnabled() {
        return managementEnabled;
    }

    public String getManagementClass() {
        return managementClass;
    }

    public Properties getManagementProperties() {
        return managementProperties;
    }
}
