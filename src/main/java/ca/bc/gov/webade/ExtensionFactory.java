/*
 * Turns extension preferences into registered extensions. loadExtension reads the class-name
 * preference for one extension sub-type and passes its value to createExtension, which builds the
 * class by reflection and registers the new object with the application before returning it.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;

/**
 * Creates the extensions named in the extension preferences and registers them with their
 * application.
 */
class ExtensionFactory {

    /**
     * Creates and registers the extension whose class the preference extension-class-name of
     * sub-type extensionName names.
     */
    static void loadExtension(String extensionName, WebADEPreferences extensionPrefs,
        Application application) throws WebADEException {
        WebADEPreference classPref = extensionPrefs.getPreference(extensionName,
            AppPreferences.EXTENSION_CLASS_PREF_NAME);
        // A missing class preference fails at once, before any class is loaded.
        if (classPref == null) {
            throw new WebADEExtensionException("Extension '" + extensionName + "' has no "
                + AppPreferences.EXTENSION_CLASS_PREF_NAME + " preference.");
        }
        createExtension(classPref.getPreferenceValue(), application);
    }

    /**
     * Instantiates the class (a WebADEExtension with a public no-argument constructor) and
     * registers it with the application.
     */
    static WebADEExtension createExtension(String className, Application application)
        throws WebADEException {
        WebADEExtension extension;
        try {
            // The class needs a public no-argument constructor. Any failure here, including a
            // class that is not a WebADEExtension, is wrapped with the class name.
            extension = (WebADEExtension) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new WebADEExtensionException("Could not create extension " + className + ": " + e, e);
        }
        // This is reached only after construction succeeds, so a class that fails to load is never
        // registered.
        application.registerWebADEExtension(extension);
        return extension;
    }
}
