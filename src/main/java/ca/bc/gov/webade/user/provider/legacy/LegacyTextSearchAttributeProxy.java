package ca.bc.gov.webade.user.provider.legacy;

import ca.bc.gov.webade.user.search.TextSearchAttribute;

/**
 * A proxy implementation of the TextSearchAttribute that exposes
 * all the same property as the TextSearchAttribute meta data that defines the
 * wildcard search parameters for finding users in the user directory using 
 * the Legacy API.
 * 
 */
public final class LegacyTextSearchAttributeProxy implements TextSearchAttribute {

	/**
	 * The TextSearchAttribute that this object is proxying. 
	 */
	private ca.bc.gov.webade.TextSearchAttribute attribute;
	
	/**
	 * Constructs a LegacyTextSearchAttributeProxy that proxies the 
	 * specified TextSearchAttribute.
	 * @param attribute the TextSearchAttribute to be proxied by this instance.
	 */
	public LegacyTextSearchAttributeProxy(
	ca.bc.gov.webade.TextSearchAttribute attribute) {
		// This class holds no state of its own. Every getter and setter below reads or writes the
		// wrapped legacy attribute, so all proxies around the same attribute share its values.
		this.attribute = attribute;
	}	
	
	/**
	 * Gets the search value for this text search attribute.
	 * @return the search value for this text search attribute.
	 */
	public String getSearchValue() {
		return attribute.getSearchValue();
	}

	/**
	 * Sets the search value for this text search attribute.
	 * @param searchValue the search value to use.
	 */
	public void setSearchValue(String searchValue) {
		attribute.setSearchValue(searchValue);
	}

	/**
	 * Gets the wildcard option to use when constructing the search value
	 * for this attribute.
	 * @return the wildcard option used to construct the search value.
	 */
	public int getWildcardOption() {
		// The int is passed through unchanged, and its meaning is defined by the legacy attribute.
		return attribute.getWildcardOption();
	}

	/**
	 * Sets the wildcard option to use when constructing the search value
	 * for this attribute.
	 * @param wildcardOption the wildcard option used to construct the search 
	 * string.
	 */
	public void setWildcardOption(int wildcardOption) {
		attribute.setWildcardOption(wildcardOption);
	}

	/**
	 * Determines if the search is supported by the proxied attribute.
	 * @return true if the search is supported, otherwise false.
	 */
	public boolean isSupported() {
		// This reports the legacy attribute's flag, so callers can tell which attributes the
		// legacy directory can search on.
		return attribute.isSupported();
	}

	/**
	 * Sets if the search is supported by the proxied attribute.
	 * @param isSupported if set to true the search is supported, otherwise
	 * the search is not supported.
	 */
	public void setSupported(boolean isSupported) {
		attribute.setSupported(isSupported);
	}
}
