package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;

import java.sql.Connection;
import java.sql.SQLException;

class AppConnections {
    void add(String name, WebADEConnectionCache cache) {
    }
    Connection getConnection(String roleName) throws SQLException {
        return null;
    }
    void dispose() {
    }
}
