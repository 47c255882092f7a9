/*
 * Holds the five preference type instances as constants, one per code taken from AppPreferences,
 * for everything that builds WebADEPreferences. The private constructor keeps the class from being
 * instantiated.
 */
package ca.bc.gov.webade.preferences;

import ca.bc.gov.webade.AppPreferences;

/**
 * The preference types.
 */
public final class WebADEPreferenceTypeFactory {

    public static final WebADEPreferenceType GLOBAL =
        new WebADEPreferenceType(AppPreferences.TYPE_GLOBAL);
    public static final WebADEPreferenceType WEBADE =
        new WebADEPreferenceType(AppPreferences.TYPE_WEBADE);
    public static final WebADEPreferenceType APPLICATION =
        new WebADEPreferenceType(AppPreferences.TYPE_APPLICATION);
    public static final WebADEPreferenceType EXTENSION =
        new WebADEPreferenceType(AppPreferences.TYPE_EXTENSION);
    public static final WebADEPreferenceType USER =
        new WebADEPreferenceType(AppPreferences.TYPE_USER);

    private WebADEPreferenceTypeFactory() {
    }
}
