/*
 * Creates an application once per servlet context and stores it under APPLICATION_ATTRIBUTE, where
 * the filter, the request utilities and the listener find it with getApplication. Initialization
 * is synchronized on the class, so concurrent callers in one context cannot create two
 * applications.
 */
package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.WebADEApplicationUtils;
import ca.bc.gov.webade.WebADEException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the application of a web application once and keeps it in the servlet context.
 */
public final class WebAppInitializationUtils {

    /** The servlet context attribute that holds the application. */
    public static final String APPLICATION_ATTRIBUTE = "ca.bc.gov.webade.Application";

    private static final Log log = LogFactory.getLog(WebAppInitializationUtils.class);

    private WebAppInitializationUtils() {
    }

    /**
     * Creates the application for the given code and keeps it in the context, unless the context
     * already holds one.
     *
     * @param context the servlet context of the web application.
     * @param applicationCode the code of the application to create.
     * @throws ServletException if the application cannot be created.
     */
    public static synchronized void initializeWebApp(ServletContext context,
        String applicationCode) throws ServletException {
        // Any application already stored wins whatever code is passed, so a second filter or
        // servlet naming another code reuses the first one's application.
        if (getApplication(context) != null) {
            return;
        }
        try {
            context.setAttribute(APPLICATION_ATTRIBUTE,
                WebADEApplicationUtils.createApplication(applicationCode));
        } catch (WebADEException e) {
            // Logged with its stack trace and rethrown keeping the cause; nothing is stored on
            // failure, so a later call tries to create the application again.
            log.error("Could not create application " + applicationCode, e);
            throw new ServletException("Could not create application " + applicationCode
                + ": " + e.getMessage(), e);
        }
    }

    /**
     * @param context the servlet context of the web application.
     * @return the application kept in the context, or null if none was created.
     */
    public static Application getApplication(ServletContext context) {
        return (Application) context.getAttribute(APPLICATION_ATTRIBUTE);
    }
}
