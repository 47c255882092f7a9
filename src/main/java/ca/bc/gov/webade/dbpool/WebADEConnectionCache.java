package ca.bc.gov.webade.dbpool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class WebADEConnectionCache {
    public WebADEConnectionCache(String name, Properties props)
        throws ConnectionPoolInitializationException, SQLException {
    }
    public Connection getConnection() throws SQLException {
        return null;
    }
    public String getRoleName() {
        return null;
    }
    public void checkConnectionPool() throws SQLException {
    }
    public void close() {
    }
}
