package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;

/**
 * A plug-in registered with an application. The deployer supplies the class; the application
 * creates it from the extension preferences.
 */
public interface WebADEExtension {

    /**
     * Called when the extension is registered with its application.
     */
    public void setOwningApplication(Application application);

    /**
     * Hands the extension the application's WebADE connection pool.
     */
    public void setADEConnectionProxy(WebADEConnectionCache connectionProxy);

    /**
     * Called when the application shuts down.
     */
    public void shutdown();
}
