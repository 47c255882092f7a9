/*
 * Checks that stopping a context shuts its WebADE application down. A privileged-action connection
 * for NIGHTLY_BATCH can be had while the server runs, and asking for one again after stop must
 * throw SQLException.
 */
package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.Application;

import java.sql.SQLException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import static org.junit.Assert.fail;

public class WebADEServletContextListenerTest {

    @Test
    public void testStoppingTheContextShutsTheApplicationDown() throws Exception {
        ServletContextHandler ctx = JettyTestSupport.newContext();
        ctx.addFilter(WebADEFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST))
            .setInitParameter(WebADEFilter.APPLICATION_CODE_PARAM, "EXAMPLE");
        JettyTestSupport.start(ctx);
        Application app = WebAppInitializationUtils.getApplication(ctx.getServletContext());
        // Closed at once; this only proves that the connection can be had before the stop.
        app.getConnectionByPriviledgedAction("NIGHTLY_BATCH").close();

        ctx.getServer().stop();
        try {
            app.getConnectionByPriviledgedAction("NIGHTLY_BATCH");
            fail("the role pools are still open");
        } catch (SQLException expected) {
        }
    }
}
