/*
 * Runs WebADEActionServlet for application EXAMPLE inside embedded Jetty and checks startup and
 * request handling. ExampleServlet is mapped to *.do with init order 1, and its static fields
 * record what was on the servlet context when its initWebADE ran. RolesAction counts its runs, so
 * a test can show that a refused request never reached it. setUp gives each test a fresh context
 * and server, and tearDown stops them. Requests name their user through JettyTestSupport's
 * X-Remote-User header.
 */
package ca.bc.gov.webade.http;

import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.j2ee.JettyTestSupport;
import ca.bc.gov.webade.j2ee.WebAppInitializationUtils;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WebADEActionServletTest {

    /** The front servlet of application EXAMPLE; records what its initWebADE finds. */
    public static class ExampleServlet extends WebADEActionServlet {
        /**
         * Static because the container, not the test, creates the servlet; the test reads these
         * fields after the server has started.
         */
        static Object applicationAtInit;
        static Object strutsModuleAtInit;

        public String getApplicationCode() {
            return "EXAMPLE";
        }

        public void initWebADE() {
            applicationAtInit = WebAppInitializationUtils.getApplication(getServletContext());
            strutsModuleAtInit = getServletContext().getAttribute(Globals.MODULE_KEY);
        }
    }

    /** Answers the user and roles of the permissions on the request. */
    public static class RolesAction extends Action {
        /**
         * A static count shared by every server in the JVM, so tests compare values before and
         * after a request rather than with a fixed number.
         */
        static int runs;

        public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse res) throws IOException {
            runs++;
            res.getWriter().print(JettyTestSupport.describePermissions(req));
            // Returning null tells Struts that the response is complete, so no forward is
            // followed.
            return null;
        }
    }

    private ServletContextHandler ctx;
    private LocalConnector connector;

    @Before
    public void setUp() throws Exception {
        ctx = newContext();
        connector = JettyTestSupport.start(ctx);
    }

    @After
    public void tearDown() throws Exception {
        ctx.getServer().stop();
    }

    private static ServletContextHandler newContext() {
        ServletContextHandler context = JettyTestSupport.newContext();
        // Init order 1 loads the servlet at server start rather than on the first request, so
        // initWebADE has run before any test reads the static fields.
        context.addServlet(ExampleServlet.class, "*.do").setInitOrder(1);
        return context;
    }

    private String get(String user) throws Exception {
        // The path ends in .do, so ExampleServlet receives it.
        return JettyTestSupport.get(connector, "/roles.do", user);
    }

    @Test
    public void testStartInitializesStrutsApplicationAndInitWebADE() throws Exception {
        ServletContext sc = ctx.getServletContext();
        Application app = WebAppInitializationUtils.getApplication(sc);
        assertEquals("EXAMPLE", app.getApplicationCode());
        // The application stored on the context must already exist when initWebADE runs, not be
        // created later.
        assertSame(app, ExampleServlet.applicationAtInit);
        assertNotNull(ExampleServlet.strutsModuleAtInit);
        // A second initializeWebApp for the same code must leave the stored application in place
        // rather than replace it.
        WebAppInitializationUtils.initializeWebApp(sc, "EXAMPLE");
        assertSame(app, WebAppInitializationUtils.getApplication(sc));
    }

    @Test
    public void testRequestCarriesTheUsersPermissions() throws Exception {
        // Users are given as directory, backslash, user id; role names come back sorted, so each
        // expected list has a fixed order.
        assertTrue(get("IDIR\\JSMITH").endsWith("user=IDIR\\JSMITH roles=[ADMIN, VIEWER]"));
        assertTrue(get("IDIR\\MJONES").endsWith("user=IDIR\\MJONES roles=[AUDITOR, EDITOR]"));
        // With no header nobody is signed in, yet the request still goes through with the VIEWER
        // role; only the roles part is checked.
        assertTrue(get(null).endsWith(" roles=[VIEWER]"));
        int runs = RolesAction.runs;
        // A user without the directory prefix, or with an empty id after the backslash, is refused
        // with 400 before the action runs, which the unchanged runs count proves.
        assertTrue(get("JSMITH").startsWith("HTTP/1.1 400"));
        assertTrue(get("IDIR\\").startsWith("HTTP/1.1 400"));
        assertEquals(runs, RolesAction.runs);
    }

    @Test
    public void testDisabledApplicationAnswers503() throws Exception {
        Application app = WebAppInitializationUtils.getApplication(ctx.getServletContext());
        // Disabling the application shared through the servlet context must make the running
        // servlet answer 503 with the maintenance text, and the action must not run.
        app.setDisabled(true);
        // Built before the try so that the finally block can stop its server if it was started.
        ServletContextHandler flagOff = newContext();
        try {
            int runs = RolesAction.runs;
            String response = get("IDIR\\JSMITH");
            assertTrue(response, response.startsWith("HTTP/1.1 503"));
            assertTrue(response.contains("The example application is closed for maintenance."));
            assertEquals(runs, RolesAction.runs);

            // The second server starts with the preference file location pointing at the
            // check-flag-off file and must answer 200 for the same user while the first
            // application is still disabled.
            System.setProperty("webade-preference-file-location",
                getClass().getResource("/webade-test-check-flag-off.xml").getPath());
            LocalConnector flagOffConnector = JettyTestSupport.start(flagOff);
            assertTrue(JettyTestSupport.get(flagOffConnector, "/roles.do", "IDIR\\JSMITH")
                .startsWith("HTTP/1.1 200"));
        } finally {
            // Clears the system property and re-enables the application, so later tests in the
            // same JVM see neither change.
            System.clearProperty("webade-preference-file-location");
            app.setDisabled(false);
            // getServer stays null when start was never reached for flagOff, because start is what
            // hands the context to a server.
            if (flagOff.getServer() != null) {
                flagOff.getServer().stop();
            }
        }
    }
}
