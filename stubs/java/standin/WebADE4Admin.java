// Stands in for the WEBADE_4_ADMIN package of the Oracle database server, which can't be had
// here: the H2 alias WEBADE_4_ADMIN.GET_WEBADE_PREFERENCES (webade-standin.sql) runs this method.
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The stored procedures of WEBADE_4_ADMIN that the framework calls.
 */
public class WebADE4Admin {

    /**
     * @return the WDE preference rows of the application, in the order they were stored.
     */
    public static ResultSet getWebADEPreferences(Connection conn, String version, String application)
        throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(
            "SELECT PREFERENCE_SUB_TYPE, PREFERENCE_SET_NAME, PREFERENCE_NAME, PREFERENCE_VALUE"
            + " FROM WEBADE_PREFERENCE WHERE PREFERENCE_TYPE_CODE = 'WDE'"
            + " AND APPLICATION_ACRONYM = ? ORDER BY PREFERENCE_ID");
        stmt.setString(1, application);
        return stmt.executeQuery();
    }
}
