/*
 * Checks that WebADEFilter, set up with application code EXAMPLE, puts the signed-in user's
 * permissions on the request for the servlet behind it. It must also refuse a badly formed user
 * with 400 before the servlet runs. The filter is added after JettyTestSupport's RemoteUserFilter,
 * so it sees the header user as the remote user.
 */
package ca.bc.gov.webade.j2ee;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WebADEFilterTest {

    /** Answers the user and roles of the permissions on the request. */
    public static class RolesServlet extends HttpServlet {
        /**
         * Static because Jetty creates the servlet; the count is compared before and after a
         * request, not with a fixed value.
         */
        static int runs;

        protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws IOException {
            runs++;
            res.getWriter().print(JettyTestSupport.describePermissions(req));
        }
    }

    @Test
    public void testFilterProcessesRequestsAroundTheChain() throws Exception {
        ServletContextHandler ctx = JettyTestSupport.newContext();
        ctx.addFilter(WebADEFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST))
            .setInitParameter(WebADEFilter.APPLICATION_CODE_PARAM, "EXAMPLE");
        ctx.addServlet(RolesServlet.class, "/roles");
        LocalConnector connector = JettyTestSupport.start(ctx);
        try {
            assertTrue(JettyTestSupport.get(connector, "/roles", "BCEID\\BBROWN")
                .endsWith("user=BCEID\\BBROWN roles=[EDITOR]"));
            int runs = RolesServlet.runs;
            // A forward slash in place of the backslash between directory and user id must be
            // refused, and the unchanged count shows the servlet never ran.
            assertTrue(JettyTestSupport.get(connector, "/roles", "BCEID/BBROWN")
                .startsWith("HTTP/1.1 400"));
            assertEquals(runs, RolesServlet.runs);
        } finally {
            ctx.getServer().stop();
        }
    }
}
