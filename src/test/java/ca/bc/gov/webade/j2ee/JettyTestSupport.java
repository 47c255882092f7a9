/*
 * Builds and drives embedded Jetty servers for the web tests without opening a socket. newContext
 * makes a context over the test webapp with the WebADE context listener and RemoteUserFilter,
 * start puts it on a server with a LocalConnector, and get sends a raw HTTP/1.0 request through
 * that connector. RemoteUserFilter and get share the static leftOnRequest: the filter plants a
 * stale permissions attribute before the chain and records what is left after it, and get asserts
 * that it ended null. Every request made through this helper therefore checks that the WebADE
 * processing removes the attribute, even from a refused request.
 */
package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import static org.junit.Assert.assertNull;

/**
 * Embedded Jetty for the web tier tests: a context with the listener and a filter that signs the
 * user of the X-Remote-User header in.
 */
public class JettyTestSupport {

    /** What the permissions attribute held after the last request: null when it was taken off. */
    static Object leftOnRequest;

    /** Signs in the X-Remote-User header's user; records the attribute after the chain. */
    public static class RemoteUserFilter implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
            // Read before the chain so that the anonymous wrapper can return it; a missing header
            // gives null, which is passed on as no signed-in user.
            final String user = ((HttpServletRequest) req).getHeader("X-Remote-User");
            // Left here so that a request the pre-processing refuses shows the post-processing.
            req.setAttribute(WebAppRequestProcessingUtils.USER_PERMISSIONS_ATTRIBUTE, "stale");
            // The wrapper makes getRemoteUser answer the header value, as container sign-in would,
            // while every other call goes to the real request.
            chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) req) {
                public String getRemoteUser() {
                    return user;
                }
            }, res);
            // Read from the unwrapped request after the chain returns; attribute changes made
            // through the wrapper reach it too, so this sees what the WebADE processing left
            // behind.
            leftOnRequest =
                req.getAttribute(WebAppRequestProcessingUtils.USER_PERMISSIONS_ATTRIBUTE);
        }

        public void destroy() {
        }
    }

    /** @return a context over the test web application with the listener and the filter. */
    public static ServletContextHandler newContext() {
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // The test webapp directory must be on the test classpath, or getResource gives null and
        // this line throws NullPointerException.
        ctx.setResourceBase(
            JettyTestSupport.class.getResource("/webade-test-webapp").toExternalForm());
        ctx.addEventListener(new WebADEServletContextListener());
        // Added first, so this filter wraps any WebADEFilter that a test adds later for the same
        // path; only REQUEST dispatches pass through it.
        ctx.addFilter(RemoteUserFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        return ctx;
    }

    /** Starts a server for the context. */
    public static LocalConnector start(ServletContextHandler ctx) throws Exception {
        Server server = new Server();
        // A LocalConnector takes requests as strings in memory, so no port is opened.
        LocalConnector connector = new LocalConnector(server);
        server.addConnector(connector);
        server.setHandler(ctx);
        server.start();
        return connector;
    }

    /** @return the raw response to a GET as that user (null: nobody signed in). */
    public static String get(LocalConnector connector, String path, String user)
        throws Exception {
        // Primes the field with a non-null marker, so the assert fails if the filter never ran for
        // this request.
        leftOnRequest = "unset";
        // The header line is left out when user is null; HTTP/1.0 asks for one response per
        // connection.
        String response = connector.getResponse("GET " + path + " HTTP/1.0\r\n"
            + (user == null ? "" : "X-Remote-User: " + user + "\r\n") + "\r\n");
        assertNull(leftOnRequest);
        return response;
    }

    /** @return "user=&lt;credentials&gt; roles=&lt;sorted role names&gt;" of the request. */
    public static String describePermissions(HttpServletRequest req) {
        // Throws NullPointerException when the attribute is absent, so this must be called inside
        // the chain, before post-processing removes the attribute.
        WebADEUserPermissions permissions = (WebADEUserPermissions) req.getAttribute(
            WebAppRequestProcessingUtils.USER_PERMISSIONS_ATTRIBUTE);
        String[] names = new String[permissions.getRoles().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.getRoles()[i].getName();
        }
        // Sorting makes the text independent of the order getRoles returns: for example, EDITOR
        // then AUDITOR prints as [AUDITOR, EDITOR].
        Arrays.sort(names);
        return "user=" + permissions.getUserCredentials() + " roles=" + Arrays.asList(names);
    }
}
