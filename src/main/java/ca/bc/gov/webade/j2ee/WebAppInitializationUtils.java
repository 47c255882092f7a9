package ca.bc.gov.webade.j2ee;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public final class WebAppInitializationUtils {
    public static void initializeWebApp(ServletContext context, String applicationCode)
        throws ServletException {
    }
}
