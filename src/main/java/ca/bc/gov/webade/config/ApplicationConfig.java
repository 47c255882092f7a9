/*
 * Builds an application's configuration from its WDE preferences once, in the constructor. The
 * anonymous-user preference decides whether the system user id is kept, and the app-config
 * "management" set goes to ManagementSettings to be parsed. After that the values are only read,
 * through the getters.
 */
package ca.bc.gov.webade.config;

import ca.bc.gov.webade.AppPreferences;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;

/**
 * An application's configuration, read from its WDE app-config preferences.
 */
public class ApplicationConfig {

    private String anonymousUser;
    private ManagementSettings managementSettings;

    /**
     * @param webadePreferences the application's WDE preferences.
     * @param systemUserId the user id (SOURCE_DIRECTORY\account) of the application's system-user
     * preference set, or null.
     */
    public ApplicationConfig(WebADEPreferences webadePreferences, String systemUserId) {
        WebADEPreference anonymous = webadePreferences.getPreference(
            AppPreferences.APPLICATION_CONFIG_SUBTYPE, AppPreferences.ANONYMOUS_USER_PREF_NAME);
        // Only the exact value "false" keeps the system user. A missing preference or any other
        // value, including "FALSE", leaves anonymousUser null, and so does a null systemUserId.
        if (anonymous != null && "false".equals(anonymous.getPreferenceValue())) {
            anonymousUser = systemUserId;
        }
        // ManagementSettings iterates whatever the set lookup returns, so the lookup must give a
        // list of preferences, possibly empty, and never null.
        managementSettings = new ManagementSettings(webadePreferences.getPreferenceSet(
            AppPreferences.APPLICATION_CONFIG_SUBTYPE, ManagementSettings.MANAGEMENT_PREF_SET_NAME));
    }

    /**
     * @return the user id of the system user when the anonymous-user preference is false (the
     * anonymous user is then that configured user), null otherwise.
     */
    public String getAnonymousUser() {
        return anonymousUser;
    }

    public ManagementSettings getManagementSettings() {
        return managementSettings;
    }
}
