/*
 * Checks WebADEConnectionCache against in-memory H2 databases. Construction must fail with
 * SQLException when the database can't be opened, and a constructed cache must start a monitor
 * thread that lives until close(). Monitor threads are found by scanning every live thread's stack
 * for a WebADEConnectionCacheMonitor frame. Each count is compared with a snapshot taken at the
 * start, so threads left by other tests don't count.
 */
package ca.bc.gov.webade.dbpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class WebADEConnectionCacheTest {

    /**
     * Builds the minimal properties the cache reads: URL, user sa and an empty password, which H2
     * accepts for a new in-memory database.
     */
    private static Properties settings(String url) {
        Properties props = new Properties();
        props.setProperty("database.url", url);
        props.setProperty("database.user", "sa");
        props.setProperty("database.password", "");
        return props;
    }

    /** @return the live threads running a WebADEConnectionCacheMonitor. */
    private static List monitorThreads() {
        List threads = new ArrayList();
        for (Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
            for (int j = 0; j < stack.length; j++) {
                // Matches the class name anywhere in the stack, so a thread counts whether it is
                // inside run() or in a method the monitor calls; the break keeps one thread from
                // being added twice.
                if (stack[j].getClassName().equals(WebADEConnectionCacheMonitor.class.getName())) {
                    threads.add(entry.getKey());
                    break;
                }
            }
        }
        return threads;
    }

    @Test
    public void failsWithoutAReachableDatabase() throws Exception {
        try {
            // IFEXISTS=TRUE makes H2 refuse to create the in-memory database named absent, so the
            // first connection fails and the constructor must throw.
            new WebADEConnectionCache("ROLE", settings("jdbc:h2:mem:absent;IFEXISTS=TRUE"));
            fail("unreachable database");
        } catch (SQLException e) {
            // expected
        }
    }

    @Test
    public void monitorRunsUntilTheCacheIsClosed() throws Exception {
        List before = monitorThreads();
        Properties props = settings("jdbc:h2:mem:cache");
        props.setProperty("monitor.sleep.time", "1");
        WebADEConnectionCache cache = new WebADEConnectionCache("ROLE", props);
        List started = monitorThreads();
        // Polls up to 50 times at 100 ms, about 5 s, for the new monitor to appear, since its
        // thread may not be running yet when the constructor returns.
        for (int i = 0; i < 50 && started.size() == before.size(); i++) {
            Thread.sleep(100);
            started = monitorThreads();
        }
        // Drops threads that existed before, leaving only the one this cache started.
        started.removeAll(before);
        assertEquals(1, started.size());
        Thread monitor = (Thread) started.get(0);
        Thread.sleep(300);
        assertTrue(monitor.isAlive());
        cache.close();
        monitor.join(5000);
        assertFalse(monitor.isAlive());

        // A stop that comes before the monitor's thread runs is a race, so it is tried often.
        for (int i = 0; i < 10; i++) {
            new WebADEConnectionCache("ROLE", props).close();
        }
        started = monitorThreads();
        // Waits up to about 5 s for every monitor started by the loop to die; any survivor means a
        // close issued before its thread ran was lost.
        for (int i = 0; i < 50 && started.size() > before.size(); i++) {
            Thread.sleep(100);
            started = monitorThreads();
        }
        started.removeAll(before);
        assertEquals(0, started.size());
    }
}
