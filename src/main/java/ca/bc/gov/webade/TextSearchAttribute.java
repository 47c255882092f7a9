/*
 * Describes one text search criterion: a search value, one of four wildcard placements, and a
 * supported flag. A new instance defaults to a supported exact match with no value set.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * A searchable text attribute: the value to search for, where wildcards go around it, and
 * whether the directory supports searching on it.
 */
public class TextSearchAttribute implements Serializable {

    private static final long serialVersionUID = -1468210863517305247L;

    /** The value must match exactly. */
    public static final int NO_WILDCARD = 0;
    /** The value must start the attribute. */
    public static final int WILDCARD_AFTER = 1;
    /** The value must end the attribute. */
    public static final int WILDCARD_BEFORE = 2;
    /** The value may stand anywhere in the attribute. */
    public static final int WILDCARD_BOTH = 3;

    /**
     * Stays null until setSearchValue is called.
     */
    private String searchValue;
    /**
     * Meant to hold one of the four constants above, but the setter accepts any int.
     */
    private int wildcardOption = NO_WILDCARD;
    /**
     * Starts true until setSupported changes it.
     */
    private boolean supported = true;

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public int getWildcardOption() {
        return wildcardOption;
    }

    public void setWildcardOption(int wildcardOption) {
        this.wildcardOption = wildcardOption;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}
