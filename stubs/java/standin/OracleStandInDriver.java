// Stands in for the Oracle database server and its JDBC driver, which can't be had here: a JDBC
// driver for URLs "jdbc:oracle-standin:" followed by an H2 URL, handing the work to H2.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands everything to H2, except a {? = call NAME(args)} whose parameter 1 is registered as the
 * Oracle cursor type (-10): that one runs SELECT * FROM NAME(args) and answers getObject(1) with
 * its result set, the other parameters shifted down by one. A URL's INIT= part runs only on the
 * first connection to that database (the URL up to its first ';') in this JVM.
 */
public class OracleStandInDriver implements Driver {

    /**
     * Only URLs with this prefix are taken, whereas Oracle's own driver answers jdbc:oracle: URLs.
     */
    private static final String PREFIX = "jdbc:oracle-standin:";
    private static final int ORACLE_CURSOR = -10;
    private static final Pattern CALL = Pattern.compile(
        "\\s*\\{\\s*\\?\\s*=\\s*call\\s+([\\w.$]+)\\s*\\((.*)\\)\\s*\\}\\s*",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Driver H2 = new org.h2.Driver();
    /** The databases connected to so far. */
    private static final Set OPENED = new HashSet();

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String h2Url = url.substring(PREFIX.length());
        String database = h2Url.split(";")[0];
        synchronized (OPENED) {
            if (OPENED.add(database)) {
                try {
                    return wrap(H2.connect(h2Url, info));
                } catch (SQLException e) {
                    OPENED.remove(database);
                    throw e;
                }
            }
        }
        return wrap(H2.connect(withoutInit(h2Url), info));
    }

    /** Removes the INIT= setting (up to the next unescaped ';') from an H2 URL. */
    private static String withoutInit(String h2Url) {
        int start = h2Url.toUpperCase().indexOf(";INIT=");
        if (start < 0) {
            return h2Url;
        }
        int end = start + 6;
        while (end < h2Url.length() && h2Url.charAt(end) != ';') {
            end += h2Url.charAt(end) == '\\' ? 2 : 1;
        }
        return h2Url.substring(0, start) + h2Url.substring(Math.min(end, h2Url.length()));
    }

    private static Connection wrap(final Connection conn) {
        return (Connection) Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
            new Class[] {Connection.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
                    if (m.getName().equals("prepareCall") && a.length == 1) {
                        Matcher call = CALL.matcher((String) a[0]);
                        if (call.matches()) {
                            return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
                                new Class[] {CallableStatement.class},
                                new CallHandler(conn, (String) a[0],
                                    "SELECT * FROM " + call.group(1) + "(" + call.group(2) + ")"));
                        }
                    }
                    return forward(m, conn, a);
                }
            });
    }

    private static Object forward(Method m, Object target, Object[] a) throws Throwable {
        try {
            return m.invoke(target, a);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Records the settings of a {? = call ...} until it is first used, then runs it as the cursor
     * query (parameter 1 registered as -10) or as an H2 call.
     */
    private static class CallHandler implements InvocationHandler {
        private Connection conn;
        private String call;
        private String cursorQuery;
        private List settings = new ArrayList();
        private boolean cursor;
        private PreparedStatement target;

        CallHandler(Connection conn, String call, String cursorQuery) {
            this.conn = conn;
            this.call = call;
            this.cursorQuery = cursorQuery;
        }

        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            String name = m.getName();
            // Only parameter 1 of a {? = call} form is treated as a cursor here, whereas Oracle's
            // driver answers getObject with a ResultSet for a REF CURSOR out parameter at any
            // position.
            if (target == null && name.equals("registerOutParameter")
                && Integer.valueOf(1).equals(a[0]) && Integer.valueOf(ORACLE_CURSOR).equals(a[1])) {
                cursor = true;
                return null;
            }
            if (target == null && (name.startsWith("set") || name.equals("registerOutParameter"))) {
                settings.add(new Object[] {m, a});
                return null;
            }
            if (target == null) {
                target = cursor ? conn.prepareStatement(cursorQuery) : conn.prepareCall(call);
                for (Iterator i = settings.iterator(); i.hasNext();) {
                    Object[] setting = (Object[]) i.next();
                    Method setter = (Method) setting[0];
                    Object[] args = (Object[]) ((Object[]) setting[1]).clone();
                    if (cursor && setter.getDeclaringClass() != Statement.class
                        && args[0] instanceof Integer) {
                        args[0] = Integer.valueOf(((Integer) args[0]).intValue() - 1);
                    }
                    forward(setter, target, args);
                }
            }
            if (cursor && name.equals("getObject") && a.length == 1 && Integer.valueOf(1).equals(a[0])) {
                return target.getResultSet();
            }
            return forward(m, target, a);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    /**
     * A fixed version of 1.0, whereas Oracle's driver reports its own release numbers.
     */
    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
