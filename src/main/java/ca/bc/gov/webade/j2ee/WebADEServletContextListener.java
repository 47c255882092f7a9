/*
 * Ends the application's life together with the servlet context. Creation is left to the filter or
 * servlet; on destruction, the application they stored in the context is fetched and shut down.
 */
package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.Application;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Shuts the web application's application down when its servlet context is destroyed. It is the
 * one class the application admits to its shutdown.
 */
public class WebADEServletContextListener implements ServletContextListener {

    /**
     * Does nothing: the servlet or the filter creates the application.
     *
     * @param event the event.
     */
    public void contextInitialized(ServletContextEvent event) {
    }

    /**
     * Shuts down the application kept in the context, if any.
     *
     * @param event the event.
     */
    public void contextDestroyed(ServletContextEvent event) {
        Application app = WebAppInitializationUtils.getApplication(event.getServletContext());
        // Null when nothing was ever stored, for example when the filter's init failed, so there
        // is nothing to shut down.
        if (app != null) {
            app.shutdown();
        }
    }
}
