/*
 * One text field of a search query. It holds a search value, an int wildcard option and a flag
 * saying whether the field is supported.
 */
package ca.bc.gov.webade.user.search;

/**
 * A searchable text attribute of a user search query.
 */
public interface TextSearchAttribute {

    public String getSearchValue();

    public void setSearchValue(String searchValue);

    public int getWildcardOption();

    public void setWildcardOption(int wildcardOption);

    public boolean isSupported();

    public void setSupported(boolean isSupported);
}
