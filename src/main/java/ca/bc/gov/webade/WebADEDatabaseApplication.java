package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ApplicationConfig;
import ca.bc.gov.webade.config.ManagementSettings;
import ca.bc.gov.webade.dbpool.ConnectionPoolInitializationException;
import ca.bc.gov.webade.dbpool.WebADEConnectionCache;
import ca.bc.gov.webade.j2ee.WebADEFilter;
import ca.bc.gov.webade.j2ee.WebAppRequestProcessingUtils;
import ca.bc.gov.webade.management.ApplicationManager;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.security.SecurityUtils;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;
import ca.bc.gov.webade.user.service.UserInfoService;
import ca.bc.gov.webade.user.service.UserInfoServiceException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>An object providing methods that interact with the proxy control, 
 * application and WebADE infrastructure in the context of a given application.</p>
 * 
 *<p>
 * The application object encapsulates application specific attributes such as 
 * application roles and a unique code.  This class provides the following 
 * application specific services.
 *</p>
 *<ul>
 * <li>Overall control of WebADE for your application</li>
 * <li>Access to user information and application specific user preferences</li>
 * <li>Access to JDBC connection pools</li>
 * <li>Methods to find application users subject to an application role or 
 * a list of application users subject to a given organization.
 * </li>
 * <li>Modifying the disabled status of the application</li>
 * <li>An entry point for WebADE extensions</li>
 *</ul>
 */
public final class WebADEDatabaseApplication
	implements Application, Serializable 
{

	/**
	 * The WebADE management application domain. 
	 */
	public static final String WEBADE_MBEAN_DOMAIN = "WebADE";
	
	/**
	 * The serial version UID for this class.
	 */
	private static final long serialVersionUID = 3257283638914724147L;
	
	/**
	 * The class name that can call the shutdown method.
	 */
	private static final String AUTHORIZED_SHUTDOWN_CLASS =
		"ca.bc.gov.webade.j2ee.WebADEServletContextListener";
		
	/**
	 * The application log.
	 */
	private static final Log log = LogFactory.getLog(WebADEDatabaseApplication.class);
	
	/**
	 * An internal list to hold extension objects.  This is marked transient
	 * so it is not serialized.
	 */
	private transient ArrayList extensionList = new ArrayList();
	
	/**
	 * The application manager or null if management is disabled.
	 * This is marked transient so it is not serialized.
	 */
	private transient ApplicationManager manager = null;

	/**
	 * Store application database connections. These
	 * are cached connections that are accessible for the life of the 
	 * application.  This is marked transient so it is not serialized.
	 */
	private transient AppConnections appConn = new AppConnections();
	
	/**
	 * The anonymous user instance of the application.
	 */
	private User anonymousUser;
	
	/**
	 * The datastore which interacts with the application environment.
	 */
	private WebADEDatastore datastore;

	/**
	 * The service providing user information. 
	 */
	private UserInfoService infoService;
	
	/**
	 * The application roles.
	 */
	private AppRoles roles;
	
	/**
	 * The shutdown status flag.
	 */
	private boolean shutdown = false;
	
	/**
	 * Constructor provided to handle loading of the object 
	 * in a managed way.  It additionally provides a single
	 * location for application setup.  Extensions are loaded.
	 * 
	 * @param aDatastore the datastore to use for connecting to 
	 * the application environment.  This must be non-null.
	 * 
	 * @throws WebADEException if any error occurs during initialization.
	 */
	protected WebADEDatabaseApplication(WebADEDatastore aDatastore) 
		throws WebADEException
	{
		//load extensions by default
		this(aDatastore, true);
	}
	
	/**
	 * Constructor provided to handle loading of the object 
	 * in a managed way.  It additionally provides a single
	 * location for application setup.  Extensions are optionally 
	 * loaded.
	 * 
	 * @param aDatastore the datastore to use for connecting to 
	 * the application environment.  This must be non-null.
	 * 
	 * @param loadExtensions true to load extensions, false to ignore.
	 * 
	 * @throws WebADEException if any error occurs during initialization.
	 */
	protected WebADEDatabaseApplication(
					WebADEDatastore aDatastore,
					boolean loadExtensions) 
		throws WebADEException 
	{
		super();
		// All setup happens here. Any WebADEException fails construction, so no partly initialised
		// instance is returned; the role pools it opened are disposed first. The datastore is the
		// caller's and stays open.
		try {
			init(aDatastore, loadExtensions);
		} catch (WebADEException e) {
			this.appConn.dispose();
			throw e;
		}
	}
	
	/**
     * Provides access to the UserInfoService, which provides a very simple API for getting information
     * about users.  
     * 
     * @return the User Info service of this application.
     */
    public UserInfoService getUserInfoService() {
        // Always non-null after construction, because init creates it before any other step.
        return infoService;
    }
	
	/**
	 * Retrieves the application preferences for the authenticated users 
	 * environment.
	 * 
	 * @return the application preferences of the authenticated users environment 
	 * or null if no preferences exist or an error occurs while loading them.
	 */
	public Preferences getApplicationPreferences() 
	{
		// Both a missing preference set and a load failure yield null here. The failure is only
		// logged, so callers cannot tell the two cases apart.
		Preferences prefs = null;
		
		try 
		{
			prefs = datastore.getApplicationPreferences();
		} 
		catch (WebADEException e) 
		{
			log.error("Error occurred while loading application prefrences.", e);
		}
		
		return prefs;
	}
	
	/**
	 * <p>Retrieves the application preferences for the authenticated users 
	 * environment.  Application preferences are specific to a given environment 
	 * within an application.  The hierachial structure of preferences can be 
	 * thought of as below.
	 * </p>
	 * <ul>
	 *  <li>Application Preferences</li>
	 *  <ul>
	 *   <li>Environment Preferences (DEV, TEST, etc.)</li>
	 *   <ul>
	 *    <li>my application setting 1</li>
	 *    <li>my application setting 2</li>
	 *    <li>&lt;other&gt;</li>
	 *   </ul>
	 *  </ul>
	 * </ul>
	 * 
	 * @return the application preferences of the authenticated users environment 
	 * or null if no preferences exist.
	 * 
	 * @throws WebADEException if an error occurs during the load in 
	 * or if the data is not well formed.
	 */
	public WebADEPreferences getWebADEApplicationPreferences() 
		   throws WebADEException 
	{
		return datastore.getWebADEApplicationPreferences();
	}
	
	/**
	 * <p>Retrieves the global preferences for the authenticated users environment.  
	 * Global preferences are application specific.  The hierachial structure of 
	 * preferences can be thought of as below.
	 * </p>
	 * <ul>
	 *   <li>Application Preferences</li>
	 *   <ul>
	 *   <li>my application setting 1</li>
	 *   <li>my application setting 2</li>
	 *   <li>&lt;other&gt;</li>
	 *   </ul>
	 * </ul>
	 * 
	 * @return Current global Preferences.
	 * 
	 * @throws WebADEException if any error occurs or
	 * if the persistent store doesn't contain sufficent information.
	 */
	public Preferences getGlobalPreferences() 
		   throws WebADEException 
	{
		return datastore.getGlobalPreferences();
	}
	
	/**
	 * <p>Retrieves the global preferences for the authenticated users environment.  
	 * Global preferences are application specific.  The hierachial structure of 
	 * preferences can be thought of as below.
	 * </p>
	 * <ul>
	 *   <li>Application Preferences</li>
	 *   <ul>
	 *   <li>my application setting 1</li>
	 *   <li>my application setting 2</li>
	 *   <li>&lt;other&gt;</li>
	 *   </ul>
	 * </ul>
	 * 
	 * @return Current global WebADEPreferences.
	 * 
	 * @throws WebADEException if an error occurs during the load in 
	 * or if the data is not well formed.
	 */
	public WebADEPreferences getWebADEGlobalPreferences() 
		   throws WebADEException 
	{
		return datastore.getWebADEGlobalPreferences();
	}

	/**
	 * Retrieves the application code.
	 * 
	 * @return the application code.
	 */
	public String getApplicationCode() 
	{
		return datastore.getApplicationCode();
	}
	
	/**
	 * Retrieves the environment of the application. 
	 * @return the environement the application is running in.
	 */
	public String getApplicationEnvironment() 
	{
		return datastore.getJavaEnvironment();
	}
	
	/**
	 * Retrieves the application roles.  
	 * 
	 * @return the application roles.
	 */
	public AppRoles getRoles() 
	{
		return roles;
	}
	
	/**
	 * <p>Retrieves all the WebADE permissions that are available
	 * to anonymous users of this application.</p>
	 * 
	 * <p>The WebADE permission set will load Preferences, user 
	 * authorization information, view authorization information, etc.</p>
	 * 
	 * @return the permissions available to anonymous users of the application.
	 * 
	 * @throws WebADEException if an error occurs loading the WebADE 
	 * permission set.
	 */
	public WebADEUserPermissions getPublicWebADEPermissions()
		throws WebADEException
	{
		return datastore.getPublicWebADEPermissions();
	}
	
	/**
	 * <p>Retrieves various WebADE attributes of the user identified by the
	 * given UserCredentials object.</p>
	 * 
	 * <p>The WebADE permission set will load Preferences, user 
	 * authorization information, view authorization information, etc.</p>
	 * 
	 * @param userCredentials the user credentials representing an individual application/user combination.
	 * 
	 * @return WebADE authorization attributes holder the users identified by the user credentials.
	 * 
	 * @throws WebADEException if an error occurs loading the WebADE 
	 * permission set of the remote user.
	 */
	public WebADEUserPermissions getWebADEUserPermissions(
			UserCredentials userCredentials)
		throws WebADEException
	{
		return datastore.getWebADEUserPermissions(userCredentials, false);
	}

	/**
	 * <p>Retrieves various WebADE attributes of the user identified by the
	 * given UserCredentials object.</p>
	 * 
	 * <p>The WebADE permission set will load Preferences, user 
	 * authorization information, view authorization information, etc.</p>
	 * 
	 * @param userCredentials the user credentials representing an individual application/user combination.
	 * @param ignoreSessionCache whether to ignore the session cache when loading permissions or not.
	 * 
	 * @return WebADE authorization attributes holder the users identified by the user credentials.
	 * 
	 * @throws WebADEException if an error occurs loading the WebADE 
	 * permission set of the remote user.
	 */
	public WebADEUserPermissions getWebADEUserPermissions(
			UserCredentials userCredentials, boolean ignoreSessionCache)
		throws WebADEException
	{
		return datastore.getWebADEUserPermissions(userCredentials, ignoreSessionCache);
	}
	
	/**
	 * <p>Retrieves various WebADE attributes of the user identified by the
	 * given UserCredentials object.</p>
	 * 
	 * <p>User info is the non-permission information such
	 * as Preferences, EUserId and Role list.</p>
	 * 
	 * @param userCredentials the user credentials representing an individual application/user combination.
	 *  
	 * @return the WebADEUserInfo of the given user.
	 * 
	 * @throws WebADEException if an error occurs loading the user info.
	 */
	public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials)
		throws WebADEException
	{
		return getWebADEUserInfo(userCredentials, false);
	}
	
	/**
	 * <p>Retrieves various WebADE attributes of the user identified by the
	 * given UserCredentials object.</p>
	 * 
	 * <p>User info is the non-permission information such
	 * as Preferences, EUserId and Role list.</p>
	 * 
	 * @param userCredentials the user credentials representing an individual application/user combination.
	 * @param ignoreSessionCache whether to ignore the session cache when loading the user info or not.
	 * 
	 * @return the WebADEUserInfo of the given user.
	 * 
	 * @throws WebADEException if an error occurs loading the user info.
	 */
	public WebADEUserInfo getWebADEUserInfo(UserCredentials userCredentials, boolean ignoreSessionCache)
		throws WebADEException 
	{
		try 
		{
		    // Goes through the info service created in init, which handles the session-cache flag.
		    return getUserInfoService().getWebADEUserInfo(userCredentials, ignoreSessionCache);
		}
		catch (UserInfoServiceException e)
		{
			// Rethrows the original WebADEException, subclass included, so callers see the same
			// type and message. Any other cause is wrapped in a new WebADEException.
			if (e.getCause() instanceof WebADEException) {
				throw (WebADEException) e.getCause();
			}
			else {
				throw new WebADEException(e);
			}
		}
	}
	
	/**
	 * Loads and returns the user search metadata 
	 * for this application.
	 *
	 * @return the user search metadata.
	 */
	public List getUserSearchMetadata()
	{
		return datastore.getUserSearchMetadata();
	}
	
	
	/**
	 * Finds application users that match the given search object.
	 * 
	 * @param searchObject the search criteria.
	 *  	
	 * @return an array of the matching WebADEUserInfo objects.
	 * 
	 * @throws WebADEException if an error occurs during the search. 
	 */
	public WebADEUserInfo[] findWebADEUsers(UserSearchObject searchObject)
		throws WebADEException
	{
		return datastore.findWebADEUsers(searchObject);
	}
	
	/**
	 * Retrieves the default organization of an authenticated user.
	 * 
	 * @param userCredentials the credentials of the user.
	 * 
	 * @return the organization the represents the default organization of the 
	 * given user.  This may be null if the user does not have an organization.
	 * 
	 * @throws WebADEException if an error occurs getting the default 
	 * organization of the given user. 
	 * 
	 */
	public Organization getUserDefaultOrganization(
			UserCredentials userCredentials)
		  throws WebADEException 
	{
		return datastore.getUserDefaultOrganization(userCredentials);
	}
	
	/**
	 * Retrieves the application preferences for the given users environment.
	 * 
	 * @param userCredentials the credentials of the user.
	 * 
	 * @return the application preferences of the given users environment.
	 * 
	 * @throws WebADEException if an error occurs trying to find the given 
	 * user.
	 */
	public Preferences getUserPreferences(UserCredentials userCredentials)
		throws WebADEException
	{
		return datastore.getUserPreferences(userCredentials);
	}
	
	/**
	 * Retrieves the application preferences for the given users environment.
	 * 
	 * @param userCredentials the credentials of the user.
	 * 
	 * @return the application preferences of the given users environment.
	 * 
	 * @throws WebADEException if an error occurs trying to find the given 
	 * user.
	 */
	public WebADEPreferences getWebADEUserPreferences(UserCredentials userCredentials)
		throws WebADEException
	{
		return datastore.getWebADEUserPreferences(userCredentials);
	}
	
	/**
	 * Saves to persistent storage the user preferences of the given 
	 * user.
	 *
	 * @param userCredentials the user credentials representing an individual application/user combination.
	 * @param preferences the Preferences to be saved to persistent storage.
	 * 
	 * @throws WebADEException if any error occurs persisting the preferences.
	 * 
	 * @return the preferences as returned by the datastore after saving.
	 */
	public WebADEPreferences saveWebADEUserPreferences(
			UserCredentials userCredentials, WebADEPreferences preferences)
	throws WebADEException 
	{
		return datastore.saveWebADEUserPreferences(userCredentials, preferences);
	}
	
	/**
	 * Checks whether the given user is in the given group.
	 * 
	 * @param userCredentials the credentials of the user.
	 * @param groupGuid the proposed group identifer a user would be in.
	 * 
	 * @return true if the user is in the given group, false otherwise.
	 * 
	 * @throws WebADEException if an error occurs determining 
	 * whether the user is in the given group.
	 * 
	 * @see ca.bc.gov.webade.Application#isUserInGroup(UserCredentials, GUID)
	 */
	public boolean isUserInGroup(UserCredentials userCredentials, GUID groupGuid)
		throws WebADEException
	{
		GUID[] groups = isUserInGroups(userCredentials, new GUID[] {groupGuid});
		// True only when exactly one GUID comes back and it equals the one asked for. An empty
		// result gives false.
		boolean inGroup = groups.length == 1 && groups[0].equals(groupGuid);
		return inGroup;
	}
	
	/**
	 * Checks whether the given user is in any of the given list of group GUIDs.
	 * 
	 * @param userCredentials the credentials of the user.
	 * @param groupGuids the proposed group identifers a user would be in.
	 * 
	 * @return the group GUIDs that the given user is in.  The user may be in more than one.
	 * 
	 * @throws WebADEException if an error occurs determining 
	 * whether the user is in the given group.
	 * 
	 * @see ca.bc.gov.webade.Application#isUserInGroups(UserCredentials, GUID[])
	 */
	public GUID[] isUserInGroups(UserCredentials userCredentials, GUID[] groupGuids)
		throws WebADEException
	{
		return datastore.isUserInGroups(userCredentials, groupGuids);
	}
	
	/**
	 * Determines if the user has accepted a given electronic agreement.
	 * 
	 * @param userCredentials the credentials of the user.
	 * @param agreementName the electronic agreement name.
	 * 
	 * @return true if the user has accepted the given agreement, false otherwise.
	 * 
	 * @throws WebADEException if any error occurs determinging whether an 
	 * agreement has been accepted or not.
	 */
	public boolean hasUserAcceptedAgreement(UserCredentials userCredentials, 
			String agreementName)
		throws WebADEException
	{
		return datastore.hasUserAcceptedAgreement(userCredentials, agreementName);
	}
	

	/**
	 * Sets whether a user has accepted an electronic agreement or not.
	 * 
	 * @param userCredentials the credentials of the user.
	 * @param agreementName the name of the agreement.
	 * @param agreeFlag agree or not.
	 * 
	 * @throws WebADEException if an error occurs setting the agreement flag.
	 */
	public void setUserAcceptedAgreement(UserCredentials userCredentials, 
			String agreementName, boolean agreeFlag)
		throws WebADEException
	{
		datastore.setUserAcceptedAgreement(userCredentials, agreementName, agreeFlag);
	}
	
	/**
	 * Sets the default organization of the given user.
	 * 
	 * @param userCredentials the credentials of the user who default organization will be set.
	 * @param organization the organization to set default.
	 * 
	 * @throws WebADEException if an error occurs setting the default 
	 * organization of the given user. 
	 */
	public void setUserDefaultOrganization(UserCredentials userCredentials, 
			Organization organization)
		throws WebADEException
	{
		datastore.setUserDefaultOrganization(userCredentials, organization);
	}
	
	/**
	 * Loads details of a given Electronic Agreement from persistent storage.
	 * 
	 * @param agreementName the name of the agreement.
	 * 
	 * @return the details of the requested Electronic Agreement.
	 * 
	 * @throws WebADEException if an error occurs getting the electronic agreement
	 * from persistent storage.
	 */
	public ElectronicAgreement getElectronicAgreement(String agreementName)
		throws WebADEException
	{
		return datastore.getElectronicAgreement(agreementName);
	}
	
	/**
	 * Retrieves a single organization. 
	 * 
	 * @param organizationId the id of the organization.
	 * 
	 * @return the organization with the given id.
	 *  
	 * @throws WebADEException if an error occurs looking up an organization.
	 */
	public Organization getOrganizationById(long organizationId) 
		throws WebADEException
	{
		return datastore.loadOrganization(organizationId);
	}
	
	/**
	 * Retrieves the organization search metadata for this application.
	 *
	 * @return the organization search metadata.
	 */
	public OrganizationSearchObject getOrganizationSearchMetadata()
	{	
		return datastore.getOrganizationSearchMetadata();
	}
	
	/**
	 * Searches the available application organizations.
	 * 
	 * @param organization the organization search criteria.
	 *  	
	 * @return a list of the matching organizations.
	 * 
	 * @throws WebADEException if an error occurs during the search.
	 */
	public List findOrganizations(OrganizationSearchObject organization)
		throws WebADEException 
	{
		return datastore.findOrganizations(organization);
	}
	
	/**
	 * <p>Registers a WebADE context based extension with the application.
	 * A WebADE context based extension is an extension that needs to readily 
	 * access application specific information such as 
	 * Connections, Application Preferences, etc.
	 * </p>
	 * 
	 * @param extension the new extension.
	 * 
	 * @throws WebADEExtensionException if the extension is null or an 
	 * instance of its class is already registered.
	 */
	public void registerWebADEExtension(WebADEExtension extension) 
		throws WebADEExtensionException 
	{
		if (extension == null) {
			throw new WebADEExtensionException("Given extension object is null");
		}
		
		Iterator i = extensionList.iterator();
		while(i.hasNext()) {
			Object current = i.next();
			// Duplicates are detected by class name, not by equality. A second instance of the
			// same class is always rejected, and so is a same-named class from another loader.
			if (current.getClass().getName().equals(extension.getClass().getName())) {
				throw new WebADEExtensionException("An instance of the given extension class is already registered " +
						"with the application");
			}
		}
		
		// Added to the list before the owner and proxy are set. The connection proxy is given only
		// when the datastore is a WebADEDatabaseDatastore; with any other datastore it stays
		// unset.
		extensionList.add(extension);
		extension.setOwningApplication(this);
		
		if(datastore instanceof WebADEDatabaseDatastore) {
			extension.setADEConnectionProxy(((WebADEDatabaseDatastore)datastore).getConnectionProxy());
		}
	}
	
	/**
	 * Unregisters a WebADE context based extension from the application.
	 * A WebADE context based extension is an extension that needs to readily 
	 * access application specific information such as 
	 * Connections, Application Preferences, etc.
	 * 
	 * @param extension the extension to detach.
	 */
	public void unregisterWebADEExtension(WebADEExtension extension) 
	{
		if (extension != null) {
			// A null argument or an unregistered extension is a silent no-op. The extension's own
			// shutdown is not called.
			extensionList.remove(extension);
		}
	}
	
	/**
	 * Retrieves a registered extension by its class name.
	 * 
	 * @param className the name of the extension class.
	 * 
	 * @return the WebADE context based extension that is currently registered 
	 * with the application or null if the extension is not registered.
	 */
	public WebADEExtension getWebADEExtension(String className) 
	{
		WebADEExtension extension = null; 
		
		Iterator i = extensionList.iterator();
		while(i.hasNext()) {
			Object current = i.next();
			// Requires an exact class-name match, so a subclass or superclass name does not find
			// it. Registration forbids duplicate names, so the first match is the only one.
			if (current.getClass().getName().equals(className)) {
				extension = (WebADEExtension) current;
				break;
			}
		}
		
		return extension;
	}
	
	/**
	 * Retrieves a registered extension by its class.
	 * 
	 * @param classObject the extension classObject.
	 * 
	 * @return the WebADE context based extension that is currently registered 
	 * with the application or null if the extension is not registered.
	 */
	public WebADEExtension getWebADEExtension(Class classObject) {
		// A null class here throws NullPointerException.
		return getWebADEExtension(classObject.getName());
	}
	
	/**
	 * Checks whether the current application is disabled.
	 * 
	 * @return true if the application is disabled, false otherwise.
	 * 
	 * @throws WebADEException if an error occurs getting the 
	 * application disabled status.
	 */
	public boolean isDisabled()
		throws WebADEException
	{
		// The datastore stores an enabled flag; this method exposes its inverse.
		return !datastore.isApplicationEnabled();
	}

	/**
	 * Sets whether this application should be disabled.
	 * 
	 * @param disable true to disable the application, false to enable it.
	 * 
	 * @throws WebADEException if an error occurs setting the 
	 * application disabled status.
	 */
	public void setDisabled(boolean disable)
		throws WebADEException
	{
		// Inverted for the same reason: the datastore stores enabled, not disabled.
		datastore.setApplicationEnabled(!disable);
	}
	
	/**
	 * Get a connection that belongs to a given role.
	 * 
	 * @param userAuthorizations the WebADE user permissions of the user trying to get the connection.
	 * @param role the role of the application the user has.
	 * 
	 * @return the database connection with this role.
	 * 
	 * @throws WebADEException if the user is not in the given role.
	 * 
	 * @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnection(WebADEUserPermissions userAuthorizations, Role role) 
		throws WebADEException, SQLException 
	{
		// Membership is checked before any pool is touched. A user without the role never draws a
		// connection.
		if (!userAuthorizations.isUserInRole(role)) {
			throw new WebADEException("User "+ userAuthorizations.getUserCredentials() +
									  " does not have role " + role.getName());
		}
		Connection conn = getConnection(role);

		return conn;
	}
	
	/** 
	 * Get a connection for the first of the user's roles that contains 
	 * the given action.
	 * 
	 * @param userAuthorizations the WebADE user permissions of the authenticated user.
	 * @param action the action the user is trying to obtain a connection for.
	 *
	 * @return the database connection with this role.
	 * 
	 * @throws WebADEException if the user does not have the given action.
	 * 
	 * @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnectionByAction(
			WebADEUserPermissions userAuthorizations, Action action) 
		throws WebADEException, SQLException 
	{
	
		boolean hasAction = false;
		Connection conn = null;
		// The array order sets which connection is returned. It comes from the first role in this
		// array that the user holds, not necessarily from the role that best fits.
		Role[] actionRoles = this.getRoles().getRolesByAction(action);
		
		for (int i = 0; i < actionRoles.length; i++) 
		{
			if (userAuthorizations.isUserInRole(actionRoles[i])) 
			{
				conn = this.getConnection(actionRoles[i]);
				hasAction = true;
				break;
			}
		}
		
		// Also reached when no role maps the action, since the loop then never runs.
		if (!hasAction) 
		{
			throw new WebADEException("User " + userAuthorizations.getUserCredentials() 
							+ " does not have access to the action " + action);
		}
		
		return conn;
	}
	
	/** 
	 * Get a connection for the first of the user's roles that contains 
	 * the named action.  The action name is turned into a non-priviledged 
	 * Action object.
	 * 
	 * @param userAuthorizations the WebADE user permissions for the authenticated user.
	 * @param actionName the name of the action the user is trying to obtain a connection for.
	 *
	 * @return the database connection for this user's action.
	 * 
	 * @throws WebADEException if the user does not have the given action.
	 * 
	 * @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnectionByAction(WebADEUserPermissions userAuthorizations, String actionName) 
		throws WebADEException, SQLException
	{
		// A name-only lookup always builds a non-privileged Action.
		return this.getConnectionByAction(userAuthorizations, new Action(actionName, false));
	}
	
	/**
	 * Gets a connection for the role containing the given priviledged action.
	 * 
	 * @param action the priviledged action a connection is being requested for. 
	 * 
	 * @return the Connection if it can be obtained for the given action.  
	 * 
	 * @throws WebADEException if the action is not mapped to any 
	 * application role or has not been marked privileged. 
	 * 
	 * @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnectionByPriviledgedAction(Action action) 
		throws WebADEException, SQLException 
	{
		Connection conn = null;
		
		Role[] actionRoles = roles.getRolesByAction(action);
		
		boolean foundPriviledgedAction = false;
		
		for(int i = 0; i < actionRoles.length; i++) 
		{
			Role currentRole = actionRoles[i];
			Action[] actions = currentRole.getActions();
			
			for(int j = 0; j < actions.length; j++) 
			{
				Action currentAction = actions[j];
				
				// The first equal action decides the outcome. If it is not privileged, the method
				// throws at once, even when a later role maps the same action as privileged. No
				// user membership is checked here, so the privileged flag is the only gate.
				if (currentAction.equals(action)) 
				{
					if (currentAction.isPriviledged()) 
					{
						conn = this.getConnection(currentRole);
						foundPriviledgedAction = true;
						break;
					}
					else 
					{
						throw new WebADEException("Target action '" + action + "' is not marked priviledged.");
					}
				}
			}
			
			if(foundPriviledgedAction) {
				break;
			}
		}
		
		// Also reached when roles are found but none of their action arrays holds an equal action,
		// or when no role maps the action at all. Both cases give the same "not mapped" message.
		if(!foundPriviledgedAction) 
		{
			throw new WebADEException("Target action '" + action + "' is not mapped to any application role.");
		}
		
		return conn;
	}
	
	/**
	 * Gets a connection for the role containing the named priviledged action.
	 * The action name is turned into a priviledged Action object.
	 * 
	 * @param actionName the name of the priviledged action a connection is being requested for. 
	 * 
	 * @return the Connection if it can be obtained for the given action.  
	 * 
	 * @throws WebADEException if the action is not mapped to any 
	 * application role or has not been marked privileged. 
	 * 
	 * @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnectionByPriviledgedAction(String actionName) 
		throws WebADEException, SQLException
	{
		// The name is wrapped as a privileged Action, so the privileged-flag rule of the overload
		// applies.
		return this.getConnectionByPriviledgedAction(new Action(actionName, true));
	}
	
	/**
	 * Retrieves the application manager or null if no manager is running.
	 *
	 * @return the application manager or null if no manager is running.
	 */
	public ApplicationManager getApplicationManager() 
	{
		return manager;
	}
	
	/**
	 * Determines if the given application contains any indeterminate authorizations within a single 
	 * application role.  
	 * 
	 * @param role the role to check for indeterminate authorizations.
	 * 
	 * @return true if the application contains indeterminate authorizations, false otherwise.
	 * 
	 * @throws WebADEException if any error occurs retrieving indeterminate authorizations information from 
	 * the proxy control.
	 */
	public boolean hasIndeterminateAuthorizations(Role role) 
		throws WebADEException 
	{
		// A null organization is passed for the criterion not given.
		return hasIndeterminateAuthorizations(role, null);
	}
	
	/**
	 * Determines if the given application contains any indeterminate authorizations within a single 
	 * organization.  
	 * 
	 * @param organization the organization to check for indeterminate authorizations.
	 * 
	 * @return true if the application contains indeterminate authorizations, false otherwise.
	 * 
	 * @throws WebADEException if any error occurs retrieving indeterminate authorizations information from 
	 * the proxy control.
	 */
	public boolean hasIndeterminateAuthorizations(Organization organization) 
		throws WebADEException 
	{
		// A null role is passed for the criterion not given.
		return hasIndeterminateAuthorizations(null, organization);
	}
	
	/**
	 * Determines if the given application contains any indeterminate authorizations within a 
	 * given application role and organization.
	 * 
	 * @param role the role to check for indeterminate authorizations.
	 * @param organization the organization to check for indeterminate authorizations.
	 * 
	 * @return true if the application contains indeterminate authorizations, false otherwise.
	 * 
	 * @throws WebADEException if any error occurs retrieving indeterminate authorizations information from 
	 * the proxy control.
	 */
	public boolean hasIndeterminateAuthorizations(Role role, Organization organization)
		throws WebADEException
	{
		return datastore.hasIndeterminateAuthorizations(role, organization);
	}
	
	/**
	 * Retrieves the application users subject to a given application role.
	 * 
	 * @param appRole the application role to find all users who are subject 
	 * to that role.
	 * 
	 * @return array of userCredentials objects.  This may return an empty array.
	 * 
	 * @throws IndeterminateAuthorizationsException if indeterministic data is found or the 
	 * authorization data is somehow malformed.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given role. 
	 */
	public UserCredentials[] getAuthorizedUsers(Role appRole) 
		throws IndeterminateAuthorizationsException, 
			   WebADEException
	{
		// No organization is given, and ignore=false makes indeterminate data raise
		// IndeterminateAuthorizationsException.
		return getAuthorizedUsers(appRole, null, false);
	}
	
	/**
	 * Retrieves the application users subject to a given application role.
	 * 
	 * @param appRole the application role to find all users who are subject 
	 * to that role.
	 * 
	 * @param ignoreIndeterminateAuthorizationsErrors whether error of type 
	 * "IndeterminateAuthorizationsException" should be ignored when loading.
	 * 
	 * @return array of userCredentials objects.  This may return an empty array.
	 * 
	 * @throws IndeterminateAuthorizationsException if indeterministic data is found or the 
	 * authorization data is somehow malformed.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given role.
	 */
	public UserCredentials[] getAuthorizedUsers(Role appRole, boolean ignoreIndeterminateAuthorizationsErrors) 
		throws IndeterminateAuthorizationsException, 
			   WebADEException
	{
		return getAuthorizedUsers(appRole, null, ignoreIndeterminateAuthorizationsErrors);
	}
	
	/**
	 * Retrieves the application users subject to a given organization.  
	 * This method returns all user subject to the given organization in all application roles.
	 * 
	 * @param organization the organization to find all users this organization is 
	 * subjected to.
	 * 
	 * @return array of userCredentials objects.  This may return an empty array.
	 * 
	 * @throws IndeterminateAuthorizationsException if indeterministic data is found or the 
	 * authorization data is somehow malformed.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given organization.
	 */
	public UserCredentials[] getAuthorizedUsers(Organization organization) 
		throws IndeterminateAuthorizationsException, 
			   WebADEException
	{
		// No role is given, and ignore=false makes indeterminate data raise
		// IndeterminateAuthorizationsException.
		return getAuthorizedUsers(null, organization, false);

	}
	
	/**
	 * Retrieves the application users subject to a given organization.  
	 * This method returns all user subject to the given organization in all application roles.
	 * 
	 * @param organization the organization to find all users this organization is 
	 * subjected to.
	 * 
	 * @param ignoreIndeterminateAuthorizationsErrors whether error of type 
	 * "IndeterminateAuthorizationsException" should be ignored when loading.
	 * 
	 * @return array of userCredentials objects.  This may return an empty array.
	 * 
	 * @throws IndeterminateAuthorizationsException if indeterministic data is found or the 
	 * authorization data is somehow malformed.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given organization.
	 */
	public UserCredentials[] getAuthorizedUsers(Organization organization, boolean ignoreIndeterminateAuthorizationsErrors) 
		throws IndeterminateAuthorizationsException, 
			   WebADEException
	{
		return getAuthorizedUsers(null, organization, ignoreIndeterminateAuthorizationsErrors);

	}
	
	/**
	 * Retrieves the application users subject to a given organization and application role.
	 * 
	 * @param appRole the application role to find all users who are subject 
	 * to that role.
	 * 
	 * @param organization the organization to find all users this organization is 
	 * subjected to.
	 * 
	 * @return array of userCredentials objects.  This may return an empty array.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given role. 
	 */
	public UserCredentials[] getAuthorizedUsers(Role appRole, Organization organization) 
		throws WebADEException
	{
		// This method declares only WebADEException but calls one that can throw
		// IndeterminateAuthorizationsException. It compiles only if that exception is unchecked or
		// a WebADEException subclass. With the flag false, indeterminate data raises it here.
		return getAuthorizedUsers(appRole, organization, false);
	}
	
	/**
	 * Retrieves the application users subject to a given organization and application role.
	 * 
	 * @param appRole the application role to find all users who are subject 
	 * to that role.
	 * 
	 * @param organization the organization to find all users this organization is 
	 * subjected to.
	 * 
	 * @param ignoreIndeterminateAuthorizationsErrors whether error of type 
	 * "IndeterminateAuthorizationsException" should be ignored when loading.
	 * 
	 * @return array of userCredentials objects.  This may return an empty array.
	 * 
	 * @throws IndeterminateAuthorizationsException if indeterministic data is found or the 
	 * authorization data is somehow malformed.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given role and organization.
	 */
	public UserCredentials[] getAuthorizedUsers(Role appRole, 
										        Organization organization,
										        boolean ignoreIndeterminateAuthorizationsErrors) 
		throws IndeterminateAuthorizationsException, 
			   WebADEException
	{
		return datastore.getAuthorizedUsers(appRole, organization, ignoreIndeterminateAuthorizationsErrors);
	}
	
	/**
	 * Provides a centralized method for shutting down the application object.
	 * Shuts down registered extensions, disposes the connection pools and 
	 * shuts down the datastore.
	 * 
	 * @throws SecurityException if the authorized calling class cannot be 
	 * loaded or the calling class is not an instance of the 
	 * WebADEServletContextListener.
	 */
	public void shutdown()
		throws SecurityException 
	{
		
		// Makes shutdown idempotent. A second call returns before the caller check, so it never
		// throws SecurityException.
		if(this.shutdown) 
		{
			log.debug("Application is already shutdown.");
			return;
		}
		
		// Captured here so that frame 0 is this method and stack[1] is its direct caller. The
		// caller's class name is used in the error message below.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		ClassLoader loader = this.getClass().getClassLoader();
		 
		Class detailsClass = null;
		
		try 
		{
			// Resolved through this class's own loader. If the listener class is not visible to
			// that loader, shutdown is refused outright instead of skipping the check.
			detailsClass = loader.loadClass(
											WebADEDatabaseApplication.AUTHORIZED_SHUTDOWN_CLASS
										   );
		}
		catch(ClassNotFoundException e) 
		{
			throw new SecurityException("Could not find class '"+ 
							WebADEDatabaseApplication.AUTHORIZED_SHUTDOWN_CLASS + 
							"' while shutting down the application singleton.");
		}
		 
		boolean result = SecurityUtils.checkStackCallAccess(
																stack, 
																new Class[] {
																	detailsClass
																}
															   );
		if(result == false) 
		{
			throw new SecurityException("Calling class '" + stack[1].getClassName() + 
										"' is not an instance of a class that is " +
										"authorized to call this method.");
		}
		
		//shutdown extensions
		Iterator i = extensionList.iterator();
		// Extensions are shut down first, while pools and the datastore are still open. An
		// exception from any extension stops the remaining steps and leaves the shutdown flag
		// false.
		while(i.hasNext()) 
		{
			WebADEExtension extension = (WebADEExtension) i.next();
			extension.shutdown();
		}
		
		this.appConn.dispose();
		this.datastore.shutdown();
		
		log.debug("Application is now shutdown.");
		
		// Set only after every step has completed. A failure partway through leaves it false, so a
		// later call runs the whole sequence again, including the caller check.
		this.shutdown = true;
	}
	
	/**
	 * Calls the shutdown method.
	 * 
	 * @see #shutdown()
	 */
	public void dispose()
	{
		// Goes through shutdown, so the same caller check, idempotence and SecurityException apply
		// here.
		this.shutdown();
	}
	
	/**
	 * Retrieves a user instance based on the proxy control EUSER_ID number provided. 
	 * 
	 * @param euserId the euser id to find.
	 * @return the found user or null if the user is not found.
	 * @throws WebADEException if an error occurs loading the user.
	 */
	public User getUserByEUserId(long euserId)
		throws WebADEException
	{
		// The cast requires the datastore to be a WebADEDatabaseDatastore. Any other datastore
		// fails with ClassCastException.
		User user = ((WebADEDatabaseDatastore)datastore).getUserByEUserId(euserId);
		return user;
	}
	
	/**
	 * Retrieves the application preferences for the given users environment.
	 * 
	 * @param targetUser the target user to load preferences for.
	 * @return the application preferences of the given users environment.
	 * 
	 * @throws WebADEException if an error occurs trying to find the given 
	 * user.
	 */
	public Preferences getUserPreferences(User targetUser)
		throws WebADEException
	{
		// targetUser must be an EUser, or the cast fails with ClassCastException.
		return datastore.getUserPreferences(((EUser)targetUser).getEuserId());
	}
	
	/**
	 * Retrieves the anonymous user associated with the application. 
	 * If your application does not have an anonymous user
	 * this method will return null. 
	 *
	 * @return The defined anonymous user for the application or null.
	 * @throws WebADEException unexpected exceptions.
	 */
	public User getAnonymousUser()
		throws WebADEException
	{
		// Only a non-null result is cached. While no anonymous user can be loaded, every call
		// repeats the lookup and logs the error again. isAnonymousUser calls this up to three
		// times per test.
		if(this.anonymousUser == null) 
		{
			this.anonymousUser = 
				this.getUserByUserId(this.datastore.loadApplicationConfig().getAnonymousUser());
			
			if(this.anonymousUser == null) {
				log.error("Could not load WebADE anonymous user.  Verify the " + 
						  "anonymous-user preference value in the database.");
			}
		}
		
		return this.anonymousUser;
	}
	
	/**
	 * Determines if the user object supplied is the anonymous user
	 * for the given application.  If the application has no anonymous 
	 * user, a null user is considered anonymous.
	 * 
	 * @param user the user to test for anonymous qualities.
	 * @return <code>true</code> if the user is the anonymous user for 
	 * the application, false otherwise.
	 * 
	 * @throws WebADEException if a unexpected exception occurs. 
	 */
	public boolean isAnonymousUser(User user) 
		throws WebADEException
	{
		// With no anonymous user configured, only a null user counts as anonymous. With one
		// configured, equality with the loaded user decides.
		return (
				   (
					  this.getAnonymousUser() == null && user == null)
					|| (
					        this.getAnonymousUser() != null
					        && this.getAnonymousUser().equals(user)
					   )
			   );
	}

	/**
	 * Retrieves a user instance based on the GUID provided.
	 * 
	 * @param guid the microsoft GUID string.
	 * @return the found user object or null
	 * @throws WebADEException if an unexpected failure occures.
	 */
	public User getUserByGUID(String guid)
		throws WebADEException
	{
		return datastore.getUserByGUID(guid);
	}

	/**
	 * Retrieves a user instance based on the the string representation of the user id
	 * 
	 * @param userId the user id.
	 * @return the found user object or null
	 * @throws WebADEException if an unexpected failure occures.
	 */
	public User getUserByUserId(String userId)
		throws WebADEException
	{
		User user = null;
		
		// A null id returns null without touching the datastore. getAnonymousUser relies on this
		// when the config names no anonymous user.
		if (userId != null) {
			user = datastore.getUserById(userId);
		}
		
		return user;
	}
	
	/**
	 * Retrieves the application users subject to a given application role.
	 * 
	 * @param appRole the application role to find all users who are subject 
	 * to that role.
	 * 
	 * @return array of User objects.  This may return an empty array.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given role. 
	 */
	public User[] getUsersByRole(Role appRole) 
		throws WebADEException
	{
		return getUsersByRoleAndOrganization(appRole, null);
	}
	
	/**
	 * Retrieves the application users subject to a given organization.  
	 * This method returns all user subject to the given organization in all application roles.
	 * 
	 * @param organization the organization to find all users this organization is 
	 * subjected to.
	 * 
	 * @return array of User objects.  This may return an empty array.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given organization.
	 */
	public User[] getUsersByOrganization(Organization organization) 
		throws WebADEException
	{
		return getUsersByRoleAndOrganization(null, organization);
	}
	
	/**
	 * Retrieves the application users subject to a given organization and application role.
	 * 
	 * @param appRole the application role to find all users who are subject 
	 * to that role.
	 * 
	 * @param organization the organization to find all users this organization is 
	 * subjected to.
	 * 
	 * @return array of User objects.  This may return an empty array.
	 * 
	 * @throws WebADEException if any error occurs retrieving
	 * the users assoicated with a given role and organization.
	 */
	public User[] getUsersByRoleAndOrganization(Role appRole, Organization organization) 
		throws WebADEException
	{
		// Called with ignore=false, so indeterminate authorization data aborts the whole lookup.
		UserCredentials[] creds = getAuthorizedUsers(appRole, organization);
		
		ArrayList users = new ArrayList();
		
		for (int x = 0; x < creds.length; x++) {
			UserCredentials credentials = creds[x];
			
			// Credentials without a user GUID are skipped, as are GUIDs that resolve to no user.
			// The result can therefore be shorter than creds.
			if (credentials != null && credentials.getUserGuid() != null) {
				//non null and non anonymous user
				User currentUser = this.getUserByGUID(credentials.getUserGuid().toMicrosoftGUIDString());
				if (currentUser != null) {
					users.add(currentUser);
				}
			}
		}
		return (User[]) users.toArray(new User[users.size()]);
	}
	
	/**
	 * Checks whether the given user is in the given group.
	 * 
	 * @param user the user instance.
	 * @param groupGuid the proposed group identifer a user would be in.
	 * 
	 * @return true if the user is in the given group, false otherwise.
	 * 
	 * @throws WebADEException if an error occurs determining 
	 * whether the user is in the given group.
	 * 
	 * @see ca.bc.gov.webade.Application#isUserInGroup(User, String)
	 */
	public boolean isUserInGroup(User user, String groupGuid)
		throws WebADEException
	{
		String[] groups = isUserInGroups(user, new String[] {groupGuid});
		// An empty result gives false. Only the first returned entry is compared with the
		// requested GUID.
		return groups.length > 0 && groupGuid.equals(groups[0]);
	}
	
	/**
	 * Checks whether the given user is in any of the given list of group GUIDs.
	 * 
	 * @param user the user info object to check.
	 * @param groupGuids the proposed group identifers a user would be in.
	 * 
	 * @return the group GUIDs that the given user is in.  The user may be in more than one.
	 * 
	 * @throws WebADEException if an error occurs determining 
	 * whether the user is in the given group.
	 * 
	 * @see ca.bc.gov.webade.Application#isUserInGroups(User, String[])
	 */
	public String[] isUserInGroups(User user, String[] groupGuids)
		throws WebADEException
	{
		return datastore.isUserInGroups(user, groupGuids);
	}
	
	/**
	 * Searches for a list of users based on the criteria given in the user search object.
	 * 
	 * @param searchObject the search object.
	 * 
	 * @return a list of user objects that meet the criteria.
	 * @throws WebADEException if an error occurs during the search.
	 */
	public List findUsers(UserSearchObject searchObject) 
		throws WebADEException
	{
		return datastore.findUsers(searchObject);
	}
	
	/**
	 * Loads a group instance based on the GUID provided.
	 * 
	 * @param guid the microsoft GUID string.
	 * @return the found group object or null
	 * @throws WebADEException if an error occurs loading the group.
	 */
	public Group getGroupByGUID(String guid)
		throws WebADEException
	{
		return datastore.getGroupByGUID(guid);
	}
	
	/**
	 * Retrieves the group search metadata.
	 * 
	 * @return the group search metadata.
	 * @see Application#getGroupSearchMetadata()
	 */
	public List getGroupSearchMetadata()
	{
		return datastore.getGroupSearchMetadata();
	}
	
	/**
	 * Searches for a list of groups based on the criteria given in the group search object.
	 * 
	 * @param searchObject the search object.
	 * 
	 * @return a list of group objects that meet the criteria.
	 * 
	 * @throws WebADEException if an error occurs during the search.
	 */
	public List findGroups(GroupSearchObject searchObject) 
		throws WebADEException
	{
		return datastore.findGroups(searchObject);
	}
	
	/**
	 * Determines if the user has accepted a given electronic agreement.
	 * 
	 * @param user the user in question.
	 * @param agreementName the electronic agreement name.
	 * 
	 * @return true if the user has accepted the given agreement, false otherwise.
	 * 
	 * @throws WebADEException if any error occurs determinging whether an 
	 * agreement has been accepted or not.
	 */
	public boolean hasUserAcceptedAgreement(User user, String agreementName)
		throws WebADEException
	{
		return datastore.hasUserAcceptedAgreement(user, agreementName);
	}
	
	/**
	 * Sets whether a user has accepted an electronic agreement or not.
	 * 
	 * @param user the user instance
	 * @param agreementName the name of the agreement.
	 * @param agreeFlag agree or not.
	 * 
	 * @throws WebADEException if an error occurs setting the agreement flag.
	 */
	public void setUserAcceptedAgreement(User user, String agreementName, boolean agreeFlag)
		throws WebADEException
	{
		datastore.setUserAcceptedAgreement(user, agreementName, agreeFlag);
	}
	
	/**
	 * Retrieves the default organization of the given user.
	 *
	 * @param user the user.
	 * 
	 * @return the default organization of the user or null if 
	 * no default organization exists.
	 * 
	 * @throws WebADEException if an error occurs getting the default 
	 * organization of the given user. 
	 */
	public Organization getUserDefaultOrganization(User user)
		  throws WebADEException 
	{
		return datastore.getUserDefaultOrganization(user);
	}
	
	/**
	 * Sets the default organization of the given user.
	 *
	 * @param user the user.
	 * @param organization the organization to set default.
	 * 
	 * @throws WebADEException if an error occurs setting the default 
	 * organization of the given user. 
	 */
	public void setUserDefaultOrganization(User user, Organization organization)	
		throws WebADEException 
	{
		datastore.setUserDefaultOrganization(user, organization);
	}
	
	/**
	 * Get a connection that belongs to a given role. 
	 * 
	 * @param user the user who is trying to get the connection.
	 * @param role the role of the application the user has.
	 * 
	 * @return the connection with this role.
	 * 
	 * @throws WebADEException if the user is not in the given role.
	 * 
	 *  @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnection(User user, Role role) 
		throws WebADEException, SQLException 
	{
		// Same rule as the permissions overload. The message uses the user id rather than the
		// credentials.
		if (!user.isUserInRole(role)) {
			throw new WebADEException("User "+ user.getUserId() + " does not have role " + role.getName());
		}
		Connection conn = getConnection(role);

		return conn;
	}
	
	/** 
	 * Get a connection for the first of the user's roles that contains 
	 * the named action.
	 * 
	 * @param user the user who is trying to get a connection.
	 * @param actionName the action that a user wants a connection for.
	 *
	 * @return the database connetion with this role.
	 * 
	 * @throws WebADEException if the user does not have the given action.
	 * 
	 * @throws SQLException if an error occurs while obtaining a database connection.
	 */
	public Connection getConnectionByAction(User user, String actionName) 
		throws WebADEException, SQLException 
	{
	
		boolean hasAction = false;
		Connection conn = null;
		// Looks roles up by action name directly, unlike the permissions overload, which builds an
		// Action object. The first held role in array order supplies the connection.
		Role[] actionRoles = getRoles().getRolesByAction(actionName);
		
		for (int i = 0; i < actionRoles.length; i++) {
			if (user.isUserInRole(actionRoles[i])) {
				conn = getConnection(actionRoles[i]);
				hasAction = true;
				break;
			}
		}
		
		if (!hasAction) {
			throw new WebADEException("User " + user.getUserId() + " does not have access to the action " + actionName);
		}
		
		return conn;
	}
	
	/** 
	 * Retrieves WebADE core preferences from an application.  Only the 
	 * WebADEFilter and WebAppRequestProcessingUtils classes may call this method.
	 *  
	 * @return a WebADEPreferences object representing WebADE core preferences.
	 * 
	 * @throws WebADEException if an error occurs retrieving the preferences.
	 */
	public WebADEPreferences getWebADEPreferences() 
		throws WebADEException
	{
		
		//possible callers.
		Class[] PERMITTED_CALLING_CLASSES = {
							WebADEFilter.class, WebAppRequestProcessingUtils.class
		};

		//check caller is allowed to be querying this level of preferences
		StackTraceElement[] stack = new Throwable().getStackTrace();
		boolean result = SecurityUtils.checkStackCallAccess(stack, 
															PERMITTED_CALLING_CLASSES);
		
		if (result == false) {
			throw new SecurityException("Calling class '" + stack[1].getClassName() + 
							"' is not an instance of a class that is " +
							"authorized to call this method.");
		}
		
		// Same precondition as getUserByEUserId: the datastore must be a WebADEDatabaseDatastore.
		return ((WebADEDatabaseDatastore)datastore).getWebADEPreferences();
	}
	
	/**
	 * checks if database environment matches environment specified in java environment.
	 * @throws WebADEException if the 2 environments do not match
	 */
	protected void determineDBEnvironment() 
		throws WebADEException 
	{
		String dbEnvironment = datastore.getDatastoreEnvironment();
		String javaEnvironment = datastore.getJavaEnvironment();
		
		// Runs before any pool is created, so no connections are opened when the two environments
		// differ. The database value must be non-null or equals throws NullPointerException.
		if (!dbEnvironment.equals(javaEnvironment)) {
			throw new WebADEException("Database Environment (" + dbEnvironment + 
							") and the Java Environment(" + javaEnvironment + ") do not match. " +
							"Cannot continue ");
		}
	}
	
	/**
	 * initializes a connection pool for each application role.
	 */
	protected void initConnectionPools() 
		throws WebADEException 
	{
		// Each role gets at most one pool. createConnectionPool skips roles that have no
		// connection properties.
		String[] roleNames = roles.getRoleNames();
		for (int i = 0; i < roleNames.length; i++) {
			Role role = roles.getRole(roleNames[i]);
			createConnectionPool(role);
		}
	}
	
	/**
	 * Creates the application manager based on the settings in the 
	 * application config.
	 * 
	 * @param appConfig the config to load application manager information from.
	 * @throws WebADEException if any unexpected exceptions occur during manager 
	 * configuration.
	 */
	protected void initApplicationManager(ApplicationConfig appConfig) 
		throws WebADEException 
	{
		try 
		{
		   log.debug("Initializing Application Manager");
			
			ManagementSettings settings = appConfig.getManagementSettings();
			
			try 
			{
				log.debug("Loading Manager class: " + settings.getManagementClass());
				
				// The class is loaded by name, and newInstance needs an accessible no-argument
				// constructor. Reflection failures below keep only the message and drop the cause.
				Class managerClass = Class.forName(settings.getManagementClass());
				// This local shadows the manager field until the inner try block ends. The field
				// is assigned only after the instance passes the ApplicationManager type check.
				// The addManagedBean call after this block reads the field, not the local.
				Object manager = managerClass.newInstance();
				
				if(!(manager instanceof ApplicationManager)) {
					throw new WebADEException("Specified class " + 
							settings.getManagementClass() + 
							" does not implement ApplicationManager interface.");
				}
				
				// The field is set before init runs. If init throws a WebADEException, the outer
				// catch resets the field to null.
				this.manager = (ApplicationManager) manager;
				this.manager.init(settings.getManagementProperties());

			}
			catch (ClassNotFoundException e)
			{
				throw new WebADEException(e.getMessage());
			}
			catch (InstantiationException e)
			{
				throw new WebADEException(e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				throw new WebADEException(e.getMessage());
			}
			
			//bean manage the application.
			manager.addManagedBean(this, 
								   WebADEDatabaseApplication.WEBADE_MBEAN_DOMAIN + 
								   ":mbean=application" + 
								   ",appcode=" + getApplicationCode());
		}
		catch(WebADEException exception) {
			// This is the field, not the local from the inner block. Any WebADEException, whether
			// from loading, instantiating, init or bean registration, leaves the field null.
			// createConnectionPool then skips registering pools rather than use a manager that is
			// only partly set up.
			manager = null;
			throw exception;
		}
	}

	/**
	 * get a connection for a given role from the application's connection pools.
	 * 
	 * @param role the role to get a database connection for.
	 * @return the database connection for the given role.
	 * @throws SQLException if the database connection cannot be obtained.
	 */
	private Connection getConnection(Role role) 
		throws SQLException 
	{
		// Logged before the lookup, so a failing fetch still shows which role was requested.
		log.debug("Fetching connection for role: " + role.getName());
		return appConn.getConnection(role.getName());
	}
	
	
	/**
	 * Initializes the application 
	 * 
	 * @param aDatastore the datastore to use for connecting resources
	 * @param loadExtensions true to load WebADE extensions, false to ignore.
	 * 
	 * @throws WebADEException if any error occurs during initialization.
	 */
	private void init(WebADEDatastore aDatastore, boolean loadExtensions) 
		throws WebADEException 
	{	
		// Must be assigned first, because the info service and every later init step read the
		// datastore.
		this.datastore = aDatastore;
		this.infoService = new ApplicationUserInfoService(this.datastore);
		
		//need this for management
		ApplicationConfig appConfig = datastore.loadApplicationConfig();
		
		//1.set up mgnt
		if(appConfig.getManagementSettings().isManagementEnabled()) 
		{
			try 
			{
				// A manager that fails to start does not abort startup. The field stays null, so
				// pools and the application are not registered as beans.
				initApplicationManager(appConfig);
			}
			catch(WebADEException e) 
			{
				//a failed manager does not stop initialization.
				log.error("Manager failed to load, due to error: " + e.getMessage());
			}
		}
		
		// Roles must be loaded before initConnectionPools and before any action-based connection
		// lookup.
		roles = new AppRoles(datastore.getApplicationRoles());
		
		//2.check environment
		determineDBEnvironment();
		
		//3.load the connections for this app.
		initConnectionPools();
		
		//4.load the extensions registered with the application.
		if (loadExtensions) {
			// Loaded after roles and pools exist, so an extension can request connections while it
			// loads.
			loadWebADEExtensions();
		}
		
		//5.load the anonymous user
		getAnonymousUser();
		
	}
	
	/**
	 * create the connection pool for a role.  This will get the database connection 
	 * information from the datastore's pooled resource properties for this role.
	 * 
	 * @param role the role to get a pool for.
	 * 
	 * @throws WebADEException if an error occured instantiating the pool. 
	 */
	private void createConnectionPool(Role role) 
		throws WebADEException 
	{
		
		// Null properties mean the role has no pool. Later connection requests for that role find
		// no cache under its name.
		Properties props = datastore.getPooledResourceProperties(role.getName());

		if(props == null) 
		{
			log.info("No connection set for role '" + role.getName() + 
					 "' in proxy control table.");

			return;
		}
		
		// All three keys must be present. Presence is all that is checked, so an empty string
		// passes.
		if ((props.getProperty("database.url") == null) 
					|| (props.getProperty("database.user") == null) 
					|| (props.getProperty("database.password") == null))
		{
			String message = "Database connection settings for role '" + role.getName() +
						 "' missing required data in proxy control table.";
			
			log.error(message);
			
			throw new WebADEException(message);
		}
		
		WebADEConnectionCache cache;
		try 
		{
			cache = new WebADEConnectionCache(role.getName(), props);
			// Pools are stored under the upper-cased role name, for example "Admin" becomes
			// "ADMIN".
			appConn.add(role.getName().toUpperCase(), cache);
		}
		catch (ConnectionPoolInitializationException e)
		{
			log.error("An error occured while initializing the cache.", e);
			throw new WebADEException(e.getMessage());
		}
		catch (SQLException e)
		{
			log.error("An error occured while initializing the cache.", e);
			throw new WebADEException(e.getMessage());
		}

		// The manager is null when management is disabled or failed to start; pools are then not
		// registered.
		if (manager != null) 
		{
			log.debug("Registering cache: " + role.getName());
			//with the application manager.
			manager.addManagedBean(cache,
								   WebADEDatabaseApplication.WEBADE_MBEAN_DOMAIN + 
								   ":mbean=connectionpool,poolname=" + 
								   role.getName());
		}
	}
	
	/**
	 * Loads WebADE extensions registered in the WebADE extension preferences.
	 * 
	 * @throws WebADEException if an error occurs loading the extension preferences.  Errors 
	 * received loading individual extensions are logged and do not stop the loading 
	 * of the remaining extensions.
	 */
	private void loadWebADEExtensions() 
		throws WebADEException 
	{
		//get all extension preferences
		WebADEPreferences extensionPrefs = datastore.getWebADEExtensionPreferences();

		//loop and load extensions one by one
		List subTypes = extensionPrefs.getPreferenceSubTypes();
		
		Iterator i = subTypes.iterator();
		while(i.hasNext()) 
		{
			// Each subtype string is the extension's name. It serves as both the subtype lookup
			// and the preference key for "enabled".
			String currentExtension = (String) i.next();
			WebADEPreferences currentExtensionPrefs = 
				extensionPrefs.getWebADEPreferencesBySubType(currentExtension);
			
			WebADEPreference enabledPref = currentExtensionPrefs.getPreference(currentExtension, 
							"enabled");
			
			// Only the exact lowercase string "true" enables an extension. A missing preference or
			// any other value skips it.
			if (enabledPref != null && String.valueOf(true).equals(enabledPref.getPreferenceValue())) {
				try {
					//delegate extension loading
					ExtensionFactory.loadExtension(currentExtension, currentExtensionPrefs, this);
					
					log.info("Loaded '" + currentExtension + "' extension.");
				}
				catch(Throwable e) {
					log.error("An error occurred loading '" + currentExtension + "' extension.", e);
				}
			}
		}
	}
}
