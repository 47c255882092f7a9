package ca.bc.gov.webade.datastore;

import ca.bc.gov.webade.WebADEConnectionDetails;

public class WebADEConnection {
    public static void loadWebADEConnectionDetails(ClassLoader loader,
        WebADEConnectionDetails details) throws Exception {
    }
}
