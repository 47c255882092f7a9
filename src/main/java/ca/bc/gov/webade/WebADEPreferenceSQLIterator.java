/*
 * Turns the rows of a preferences query into WebADEPreference objects, one per row, moving the
 * cursor only when asked. hasNext advances the result set at most once and caches the answer, and
 * next uses that row and clears the cache. Callers may therefore call hasNext repeatedly without
 * skipping rows.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceIterator;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads preferences from the rows of a result set with the WEBADE_PREFERENCE columns
 * PREFERENCE_SUB_TYPE, PREFERENCE_SET_NAME, PREFERENCE_NAME and PREFERENCE_VALUE.
 */
public class WebADEPreferenceSQLIterator implements WebADEPreferenceIterator {

    private ResultSet rs;
    /**
     * Null means the cursor has not moved since the last row was used; otherwise it records
     * whether the current row exists.
     */
    private Boolean hasNext;

    public WebADEPreferenceSQLIterator(ResultSet rs) {
        this.rs = rs;
    }

    public boolean hasNext() throws WebADEException {
        try {
            if (hasNext == null) {
                hasNext = Boolean.valueOf(rs.next());
            }
            return hasNext.booleanValue();
        } catch (SQLException e) {
            throw new WebADEException("Error reading preferences: " + e.getMessage(), e);
        }
    }

    public WebADEPreference next() throws WebADEException {
        if (!hasNext()) {
            throw new WebADEException("No more preferences");
        }
        // The cache is cleared before the columns are read, so the next hasNext call moves to the
        // following row even if reading a column fails.
        hasNext = null;
        try {
            return new WebADEPreference(rs.getString("PREFERENCE_SUB_TYPE"),
                rs.getString("PREFERENCE_SET_NAME"), rs.getString("PREFERENCE_NAME"),
                rs.getString("PREFERENCE_VALUE"));
        } catch (SQLException e) {
            throw new WebADEException("Error reading preferences: " + e.getMessage(), e);
        }
    }
}
