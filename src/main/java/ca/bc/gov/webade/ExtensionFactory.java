package ca.bc.gov.webade;

import ca.bc.gov.webade.preferences.WebADEPreferences;

class ExtensionFactory {
    static void loadExtension(String name, WebADEPreferences prefs, Application app)
        throws WebADEException {
    }
}
