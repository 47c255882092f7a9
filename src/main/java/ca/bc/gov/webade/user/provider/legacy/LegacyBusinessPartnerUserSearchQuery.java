package ca.bc.gov.webade.user.provider.legacy;

import ca.bc.gov.webade.UserSearchObject;
import ca.bc.gov.webade.user.search.BusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.search.TextSearchAttribute;

/**
 * A proxy implementation of the BusinessPartnerUserSearchQuery that exposes
 * all the same property as the UserSearchObject meta data that defines the
 * search parameters for finding users in the user directory using the Legacy
 * API.
 * 
 */
public final class LegacyBusinessPartnerUserSearchQuery extends
		LegacyUserSearchQueryProxy implements BusinessPartnerUserSearchQuery {

	/**
	 * A reference to the proxied search object.
	 */	
	private UserSearchObject object;
	
	/**
	 * Constructs a LegacyBusinessPartnerUserSearchQuery that proxies the 
	 * specified UserSearchObject.
	 * @param object the UserSearchObject to be proxied by this instance.
	 */
	public LegacyBusinessPartnerUserSearchQuery(UserSearchObject object) {
		super(object);
		// The superclass keeps its reference private, so this class holds its own copy of it to
		// reach the extra attributes the base proxy does not expose.
		this.object = object;
	}
	
	/**
	 * Finds the email address search attribute.
	 * @return email address search attribute.
	 */
	public TextSearchAttribute getEmailAddress() {
		// Each call wraps the current legacy attribute in a new proxy, so callers should not
		// expect the same instance twice.
		return new LegacyTextSearchAttributeProxy(object.getEmailAddress());
	}

	/**
	 * Finds the phone number search attribute.
	 * @return phone number search attribute.
	 */
	public TextSearchAttribute getPhoneNumber() {
		return new LegacyTextSearchAttributeProxy(object.getPhoneNumber());
	}

	/**
	 * Finds the middle initial search attribute.
	 * @return middle initial search attribute.
	 */
	public TextSearchAttribute getMiddleInitial() {
		return new LegacyTextSearchAttributeProxy(object.getMiddleInitial());
	}

	/**
	 * Method is not supported for legacy user providers.
	 * @throws UnsupportedOperationException if this method is called.
	 */
	public TextSearchAttribute getBusinessGUID() {
		// The legacy search metadata has no business GUID attribute, so this always throws.
		throw new UnsupportedOperationException("Method getBusinesGUID() is "+
			"not supported for legacy searching.");
	}
}
