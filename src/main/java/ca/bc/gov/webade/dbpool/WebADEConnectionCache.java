/*
 * Wraps one commons-dbcp2 BasicDataSource under a name; the constructor maps the WebADE pool
 * settings onto it. The constructor then opens and closes one connection to prove the database can
 * be reached, and only after that starts the optional monitor. Callers borrow connections through
 * getConnection, and checkConnectionPool runs one eviction pass on demand, typically from the
 * monitor. close stops the monitor before closing the data source. This object owns both of them,
 * so close must be called when the pool is no longer needed.
 */
package ca.bc.gov.webade.dbpool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A named pool of database connections on commons-dbcp2. Settings, all strings:
 * database.url, database.user, database.password (required); min.connections (default 0),
 * max.connections (10), ping.connections (validate on checkout and when checked, default false),
 * pool.connections (keep returned connections open, default true), max.connection.checkout.time,
 * max.connection.idle.time, max.connection.wait.time (seconds, 0 for no limit) and
 * monitor.sleep.time (minutes between checks by a WebADEConnectionCacheMonitor, 0 for none).
 */
public class WebADEConnectionCache {

    private static final Log log = LogFactory.getLog(WebADEConnectionCache.class);

    private String name;
    private BasicDataSource dataSource = new BasicDataSource();
    /**
     * Stays null unless monitor.sleep.time is positive.
     */
    private WebADEConnectionCacheMonitor monitor;

    /**
     * Creates the pool and opens one connection.
     * @throws ConnectionPoolInitializationException if a number is bad.
     * @throws SQLException if the database can't be reached.
     */
    public WebADEConnectionCache(String name, Properties props)
        throws ConnectionPoolInitializationException, SQLException {
        this.name = name;
        dataSource.setUrl(props.getProperty("database.url"));
        dataSource.setUsername(props.getProperty("database.user"));
        dataSource.setPassword(props.getProperty("database.password"));
        // The minimum sets both the initial size and the idle floor. With min.connections 2,
        // starting the pool opens two connections.
        int min = (int) number(props, "min.connections", 0);
        int max = (int) number(props, "max.connections", 10);
        dataSource.setInitialSize(min);
        dataSource.setMinIdle(min);
        dataSource.setMaxTotal(max);
        // One eviction pass may test as many connections as the pool can hold, so a single check
        // covers the whole pool.
        dataSource.setNumTestsPerEvictionRun(max);
        boolean pool = Boolean.valueOf(props.getProperty("pool.connections", "true")).booleanValue();
        // With pool.connections false no idle connection is kept, so a returned connection is
        // closed and not reused. For example, max 10 gives maxIdle 10 when pooling and 0 when not.
        dataSource.setMaxIdle(pool ? max : 0);
        boolean ping = Boolean.valueOf(props.getProperty("ping.connections", "false")).booleanValue();
        // ping.connections turns on both validation on borrow and validation of idle connections
        // during an eviction pass.
        dataSource.setTestOnBorrow(ping);
        dataSource.setTestWhileIdle(ping);
        long checkoutTime = number(props, "max.connection.checkout.time", 0);
        // Abandoned-connection removal is turned on only for a positive checkout time, given in
        // seconds. It then applies both on borrow and during maintenance.
        if (checkoutTime > 0) {
            dataSource.setRemoveAbandonedTimeout((int) checkoutTime);
            dataSource.setRemoveAbandonedOnBorrow(true);
            dataSource.setRemoveAbandonedOnMaintenance(true);
        }
        // Seconds are turned into milliseconds, so 300 becomes 300000.
        dataSource.setMinEvictableIdleTimeMillis(number(props, "max.connection.idle.time", 0) * 1000);
        long waitTime = number(props, "max.connection.wait.time", 0);
        // A positive wait is turned into milliseconds, so 30 waits up to 30000 ms for a free
        // connection. Zero or less becomes -1, which dbcp2 treats as waiting without limit.
        dataSource.setMaxWaitMillis(waitTime > 0 ? waitTime * 1000 : -1);
        // The monitor period is parsed before the test connection, so a bad number fails without
        // touching the database.
        long sleepTime = number(props, "monitor.sleep.time", 0);
        try {
            // Borrowing and returning one connection starts the pool and checks the URL and
            // credentials now, not on first use.
            dataSource.getConnection().close();
        } catch (SQLException e) {
            // The data source is closed before the exception is rethrown. A constructor that
            // throws therefore leaves no open pool, and no monitor, since the monitor starts only
            // afterwards.
            dataSource.close();
            throw e;
        }
        if (sleepTime > 0) {
            monitor = new WebADEConnectionCacheMonitor(this, sleepTime);
            monitor.startMonitor();
        }
    }

    /**
     * Reads an optional whole-number setting. An absent key gives the default. Other text is
     * trimmed and parsed as a long, and text that can't be parsed raises
     * ConnectionPoolInitializationException quoting the raw value.
     */
    private static long number(Properties props, String key, long defaultValue)
        throws ConnectionPoolInitializationException {
        String value = props.getProperty(key);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new ConnectionPoolInitializationException("Connection pool setting " + key
                + " is not a number: " + value);
        }
    }

    /**
     * @return a connection of the pool; closing it returns it.
     */
    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    /**
     * @return the name of the pool: the role it serves, or WEBADE.
     */
    public String getRoleName() {
        return name;
    }

    /**
     * Evicts the idle connections that are past the idle time, fail validation (when pinging) or
     * are checked out past the checkout time.
     */
    public void checkConnectionPool() throws SQLException {
        // evict can throw any Exception. An SQLException passes through unchanged; anything else
        // is wrapped in an SQLException that names the pool and keeps the original as its cause,
        // so callers handle one type.
        try {
            dataSource.evict();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("Checking pool " + name + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Stops the monitor and closes the pool.
     */
    public void close() {
        // The monitor stops first so that no check runs against a pool that is closing. A failure
        // to close the data source is only logged, so close does not throw SQLException.
        if (monitor != null) {
            monitor.stopMonitor();
        }
        try {
            dataSource.close();
        } catch (SQLException e) {
            log.error("Error closing connection pool " + name, e);
        }
    }
}
