package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.preferences.WebADEPreferences;

public abstract class WebADEDatabaseDatastore implements WebADEDatastore {
    public void init(String applicationCode, String environment, WebADEPreferences prefs,
        WebADEConnectionCache cache) throws WebADEException {
    }
    public WebADEConnectionCache getConnectionProxy() {
        return null;
    }
    public User getUserByEUserId(long euserId) throws WebADEException {
        return null;
    }
    public WebADEPreferences getWebADEPreferences() {
        return null;
    }
}
