/*
 * Maps upper-cased role names to connection pools. Callers add one pool per role, borrow
 * connections by role name in any case, and finally call dispose, which closes and forgets every
 * pool.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.dbpool.WebADEConnectionCache;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The connection pools of an application's roles, by upper-cased role name.
 */
class AppConnections {

    private Map caches = new HashMap();

    /**
     * @param name the upper-cased role name.
     */
    void add(String name, WebADEConnectionCache cache) {
        caches.put(name, cache);
    }

    /**
     * @return a connection of the role's pool.
     * @throws SQLException if the role has no pool or the pool gives no connection.
     */
    Connection getConnection(String roleName) throws SQLException {
        // Only the lookup is upper-cased, so keys must be added upper-cased. For example,
        // add("CLERK", p) then getConnection("clerk") finds p, while a pool added as add("Clerk",
        // p) is never found.
        WebADEConnectionCache cache = (WebADEConnectionCache) caches.get(roleName.toUpperCase());
        if (cache == null) {
            throw new SQLException("No connection pool for role " + roleName);
        }
        return cache.getConnection();
    }

    /**
     * Closes every pool.
     */
    void dispose() {
        for (Iterator i = caches.values().iterator(); i.hasNext();) {
            ((WebADEConnectionCache) i.next()).close();
        }
        // After clearing, every later getConnection throws the no-pool SQLException.
        caches.clear();
    }
}
