package ca.bc.gov.webade.user.provider.legacy;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.UserInfoProvider;
import ca.bc.gov.webade.UserSearchObject;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.provider.WebADEUserProvider;
import ca.bc.gov.webade.user.provider.WebADEUserProviderException;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A proxy implementation of the WebADEUserProvider that delegates all calls
 * to an instance of a legacy provider (UserInfoProvider).
 * 
 */
public final class LegacyProviderProxy implements WebADEUserProvider {

	/**
	 * A reference to the UserInfoProvider to proxy calls to.
	 */
	UserInfoProvider provider;
	
	/**
	 * Constructs a LegacyProviderProxy that proxies calls to the provider
	 * specified.
	 * @param provider the provider to proxy calls to.
	 */
	public LegacyProviderProxy(UserInfoProvider provider) {
		// Every method here delegates to this instance, except the two that throw because the
		// legacy API has no equivalent.
		this.provider = provider;	
	}
	/**
	 * Initializes the provider using the properties supplied.
	 * @param properties the properties used to configure the provider.
	 * @throws WebADEUserProviderException if there are errors initializing
	 * the provider.
	 */
	public void init(Properties properties) 
		throws WebADEUserProviderException {
		// The Properties are converted into the PreferenceSet form that the legacy init expects.
		// Each key becomes one single-valued Preference with the same name.
		PreferenceSet prefSet = new PreferenceSet("legacy-provider-proxy");
		prefSet.setPreferenceType("WDE");
		prefSet.setPreferenceSubType("user-provider");
		Iterator i = properties.keySet().iterator();
		String currentKey;
		String currentValue;
		Preference currentPref;
		while( i.hasNext() ) {
			// Keys are cast to String, so every key in the Properties must be a String.
			currentKey = (String) i.next();
			currentValue = properties.getProperty(currentKey);
			currentPref = new Preference();
			currentPref.setPreferenceName(currentKey);
			currentPref.addPreferenceValue(currentValue);
			prefSet.addPreference(currentPref);
		}
		try {
			// The WebADEException is wrapped with its cause kept, so the legacy stack trace stays
			// available to callers.
			provider.init(prefSet);
		} catch (WebADEException e) {
			throw new WebADEUserProviderException("WebADEException raised "+
				"by legacy user provider when initializing the provider.", e);
		}
	}

	/**
	 * Determines if the specified source directory is supported by this
	 * provider.
	 * @param sourceDirectory the source directory to check.
	 * @return true if the specified source directory is handled directly by 
	 * this provider, otherwise false.
	 */
	public boolean handlesSourceDirectory(String sourceDirectory) {
		return provider.handlesSourceDirectory(sourceDirectory);
	}

	/**
	 * Determines if the specified user type is supported by this 
	 * provider.
	 * @param userType the user type to check.
	 * @return true if the specified user type is supported by this provider,
	 * otherwise false.
	 */
	public boolean handlesUserType(UserTypeCode userType) {
		return provider.handlesUserType(userType);
	}

	/**
	 * Gets the source directory identifier for the user type specified.
	 * @param userType the user type code to find the source directory id.
	 * @return the source directory identifier for the user type specified.
	 * @throws UnsupportedOperationException if this method is called.
	 */
	public String getSourceDirectoryForUserType(UserTypeCode userType) {
		// Legacy providers expose no mapping between user types and source directories. Callers
		// should use handlesUserType or handlesSourceDirectory instead.
		throw new UnsupportedOperationException("Operation not supported "+
			"for legacy user providers.");
   }

	/**
	 * Gets the user type for the source directory identifier specified.
	 * @param sourceDirectory the source directory id to find the corresponding
	 * user type code for.
	 * @return the corresponding user type code for the directory specified.
	 * @throws UnsupportedOperationException if this method is called.
	 */
	public UserTypeCode getUserTypeForSourceDirectory(String sourceDirectory) {
		throw new UnsupportedOperationException("Operation not supported "+
			"for legacy user providers.");
   }

	/**
	 * Gets an array of the source directory identifiers supported by this 
	 * provider.
	 * @return an array of the source directory identifiers supported by this 
	 * provider.
	 */
	public String[] getSupportedSourceDirectories() {
		return provider.getSupportedSourceDirectories();
	}

	/**
	 * Gets an array of all the user types supported by this provider.
	 * @return an array of the supported user types.
	 */
	public UserTypeCode[] getSupportedUserTypes() {
		return provider.getSupportedUserTypes();
	}

	/**
	 * Gets the specified users' information from the user directory.
	 * @param requestingUserCredentials a user credentials object that 
	 * contains information about the user who is requesting the user load.
	 * @param targetUserCredentials a user credentials object that 
	 * contains information about the requested user.
	 * @return the users information retrieved from the user directory.
	 * @throws WebADEUserProviderException if there are problems loading the
	 * requested user's information.
	 */
	public WebADEUserInfo getUser(UserCredentials requestingUserCredentials, 
	UserCredentials targetUserCredentials) 
	throws WebADEUserProviderException {
	   try {
	   	// Only the target credentials reach the legacy provider; the requesting user's credentials
	   	// are not passed on.
	   	WebADEUserInfo user = provider.getUser(targetUserCredentials);
	   	return user;
	   } catch(WebADEException e) {
			throw new WebADEUserProviderException("WebADEException raised "+
			"by legacy user provider when loading user '"+targetUserCredentials+
			"'.", e);
	   }
	}

	/**
	 * Determines if the specified user is a member of the groups supplied 
	 * and returns the groups GUIDs for the groups they are a member of.
	 * @param requestingUserCredentials a user credentials object that 
	 * contains information about the user who is requesting the user load.
	 * @param targetUserCredentials a user credentials object that 
	 * contains information about the requested user.
	 * @param groupGuids the groups to check to see if the user is a member 
	 * of.
	 * @return an array of groups GUIDs that the specified user is a member of.
	 * @throws WebADEUserProviderException if there are problems loading the
	 * requested user's information.
	 */
	public GUID[] isUserInGroups(UserCredentials requestingUserCredentials, 
	UserCredentials targetUserCredentials, GUID[] groupGuids) 
	throws WebADEUserProviderException {
	   try {
	   	// As in getUser, the legacy call receives only the target user, and its array is returned
	   	// as given.
	   	GUID[] guids = provider.isUserInGroups(targetUserCredentials, groupGuids);
	   	return guids;
	   } catch(WebADEException e) {
			throw new WebADEUserProviderException("WebADEException raised "+
			"by legacy user provider when checking user '"+
			targetUserCredentials+"' in groups.", e);
	   }
	}

	/**
	 * Returns the UserSearchQuery that supports searching for the specified
	 * user type.
	 * @param userType the type of user to search for.
	 * @return the UserSearchQuery that supports searching for the specified
	 * user type.
	 * @throws WebADEUserProviderException if there's a problem finding the 
	 * search query.
	 */
	public UserSearchQuery createUserSearchQuery(UserTypeCode userType) 
	throws WebADEUserProviderException {
		UserSearchQuery query = null;
	    List objectList = provider.getUserSearchMetadata();
	    Iterator i = objectList.iterator();
	    while( i.hasNext() ) {
	    	UserSearchObject currentObject = (UserSearchObject) i.next();
	    	// Null entries and entries without a user type are skipped. The first entry whose type
	    	// equals userType wins, so later duplicates are ignored.
	    	if( currentObject != null && 
	    		currentObject.getDirectoryUserType() != null  &&
	    		currentObject.getDirectoryUserType().equals(userType) ) {
	    		// Government and business partner users get the query that exposes their extra
	    		// attributes; findUsers accepts each because it carries the UserSearchObject.
	    		if (UserTypeCode.GOVERNMENT.equals(userType)) {
	    			query = new LegacyGovernmentUserSearchQuery(currentObject);
	    		} else if (UserTypeCode.BUSINESS_PARTNER.equals(userType)) {
	    			query = new LegacyBusinessPartnerUserSearchQuery(currentObject);
	    		} else {
	    			query = new LegacyUserSearchQueryProxy(currentObject);
	    		}
	    		break;
	    	}
	    }
	    // This is reached when the metadata list is empty or no entry matches, which includes a
	    // null userType.
	    if( query == null ) {
	    	throw new WebADEUserProviderException("Searching for user type '"+
	    	userType+"' is not supported");
	    }
	    return query;
	}

	/**
	 * Finds users in the user directory that match the search parameters
	 * defined in the query supplied.
	 * @param requestingUserCredentials a user credentials object that 
	 * contains information about the user who is requesting the user load.
	 * @param query the search query to use when searching the user directory.
	 * @return a List of the users returned by the legacy provider that match
	 * the search query supplied.
	 * @throws WebADEUserProviderException if there are problems searching 
	 * for users in the user directory using the search query.
	 */
	public List findUsers(UserCredentials requestingUserCredentials, 
	UserSearchQuery query) throws WebADEUserProviderException {
		// Only proxies from this package hold the UserSearchObject the legacy provider searches
		// with. A null query also fails this test and ends in the exception below.
		if( query instanceof LegacyUserSearchQueryProxy) {
			LegacyUserSearchQueryProxy proxy = 
				(LegacyUserSearchQueryProxy) query;
   		try {
   			// The proxied object itself is passed on, not one rebuilt from the query's attributes.
   			List usersList = provider.findUsers(proxy.getUserSearchObject());
   			return usersList;
   		} catch(WebADEException e) {
   			throw new WebADEUserProviderException("WebADEException raised "+
   				"by legacy user provider when searching for users.", e);
      	}
		}
		throw new WebADEUserProviderException("Query parameter must be an "+
			"instance of LegacyUserSearchQueryProxy for legacy providers.");
	}
}
