package ca.bc.gov.webade.user.provider.legacy;

import ca.bc.gov.webade.UserSearchObject;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.search.TextSearchAttribute;
import ca.bc.gov.webade.user.search.UserSearchQuery;

/**
 * A proxy implementation of the UserSearchQuery that exposes all 
 * the same property as the UserSearchObject meta data that defines the search
 * parameters for finding users in the user directory using the Legacy API.
 * 
 */
public class LegacyUserSearchQueryProxy implements UserSearchQuery {

	/**
	 * A reference to the proxied search object.
	 */	
	private UserSearchObject object;
	
	/**
	 * Constructs a LegacyUserSearchQueryProxy that proxies the 
	 * specified UserSearchObject.
	 * @param object the UserSearchObject to be proxied by this instance.
	 */
	public LegacyUserSearchQueryProxy(UserSearchObject object) {
		// The object is kept as given and handed back by getUserSearchObject. The provider proxy's
		// findUsers relies on that to run the legacy search.
		this.object = object;
	}
	
	/**
	 * Gets the directory user type that this query supports searching on.
	 * @return the directory user type that this query supports searching on.
	 */
	public UserTypeCode getDirectoryUserType() {
		return object.getDirectoryUserType();
	}

	/**
	 * Finds the user id text search attribute.
	 * @return user id search attribute.
	 */
	public TextSearchAttribute getUserId() {		
		// A new attribute proxy is made per call, and any value set through it is stored in the
		// legacy attribute it wraps.
		return new LegacyTextSearchAttributeProxy(object.getUserId());
	}

	/**
	 * Finds the first name search attribute.
	 * @return first name search attribute.
	 */
	public TextSearchAttribute getFirstName() {
		return new LegacyTextSearchAttributeProxy(object.getFirstName());
	}

	/**
	 * Finds the last name search attribute.
	 * @return last name search attribute.
	 */
	public TextSearchAttribute getLastName() {
		return new LegacyTextSearchAttributeProxy(object.getLastName());
	}

	/**
	 * Returns the user search object that this instance is proxying.
	 * @return the user search object that this instance is proxying.
	 */
	public UserSearchObject getUserSearchObject() {
		// This returns the same instance passed to the constructor, never a copy.
		return object;
	}
}
