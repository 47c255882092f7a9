/*
 * Wraps every HTTP request of a web application in the framework's request handling. init creates
 * the application once and stores it in the servlet context, and doFilter reads it back through
 * that same context for pre- and post-processing. Pre-processing either answers the request itself
 * or puts the user's permissions on it. The chain runs only in the second case, and
 * post-processing then takes the permissions off again. Shutdown is left to the context listener,
 * so destroy has nothing to do.
 */
package ca.bc.gov.webade.j2ee;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Initializes the application named by its init parameter and pre- and post-processes every
 * request around the filter chain, for web applications without the Struts servlet.
 */
public class WebADEFilter implements Filter {

    /** The init parameter that names the application code. */
    public static final String APPLICATION_CODE_PARAM = "application-code";

    /**
     * Kept from init because the request utilities find the application through this context on
     * every request.
     */
    private ServletContext context;

    /**
     * Initializes the application named by the application-code init parameter.
     *
     * @param config the filter configuration.
     * @throws ServletException if the application cannot be created.
     */
    public void init(FilterConfig config) throws ServletException {
        context = config.getServletContext();
        WebAppInitializationUtils.initializeWebApp(context,
            config.getInitParameter(APPLICATION_CODE_PARAM));
    }

    /**
     * Runs the chain between the pre- and post-processing of the request; the chain is skipped
     * when pre-processing has answered the request.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
        throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest) req;
        HttpServletResponse httpRes = (HttpServletResponse) res;
        boolean ok = WebAppRequestProcessingUtils.preprocessRequest(context, httpReq, httpRes);
        try {
            // False means the response was already sent with an error status by sendError, so
            // running the chain would write to a committed response.
            if (ok) {
                chain.doFilter(req, res);
            }
        } finally {
            // In finally so the permissions attribute is removed even when the chain throws; an
            // exception from pre-processing itself escapes before this try and skips it.
            WebAppRequestProcessingUtils.postprocessRequest(context, httpReq, httpRes);
        }
    }

    /** Does nothing: the listener shuts the application down. */
    public void destroy() {
    }
}
