package ca.bc.gov.webade;

import ca.bc.gov.webade.config.ConfigurationException;
import ca.bc.gov.webade.validation.NumberPreferenceValidator;
import ca.bc.gov.webade.validation.PreferenceSetValidator;
import ca.bc.gov.webade.validation.PreferenceValidator;
import ca.bc.gov.webade.validation.PreferencesValidator;
import ca.bc.gov.webade.validation.StringPreferenceValidator;

import java.io.Serializable;

/**
 * This class holds constants for managing application preferences and also
 * maintains a set of preference validators which can be used to validate
 * application preferences.
 */
public final class AppPreferences implements Serializable{
   
   /**
    * A fixed UID keeps the serialized form compatible across recompiles. The class declares no
    * instance fields, so a serialized instance carries no state; the cached validator is static
    * and is never written with it.
    */
   private static final long serialVersionUID = -5557303587097040714L;

   /**
    * Defines a constant for the Global preference type. Any preferences
    * of this type should be applied across all applications. 
    */
   public static final String TYPE_GLOBAL = "GLB";
   
   /**
    * Defines a constant for the WebADE preference type. Any preferences
    * of this type should be available to all WebADE applications.
    */
   public static final String TYPE_WEBADE = "WDE";
   
   /**
    * Defines a constant for the Application preference type. Any preferences
    * of this type are application specific.
    */
   public static final String TYPE_APPLICATION = "APP";
   
   /**
    * Defines a constant for the Extension preference type. Any preferences of
    * this type define details about a particular application extension.
    */
   public static final String TYPE_EXTENSION = "EXT";
   
   /**
    * Defines a constant for the User preference type. Any preferences of this
    * type define details about a particular user class.
    */
   public static final String TYPE_USER = "USR";
   
   /**
    * Defines a constant for the application config preference subtype. This
    * preference subtype apples to WDE and APP preferences that define general
    * configuration for an application.
    */
   public static final String APPLICATION_CONFIG_SUBTYPE = "app-config";
   
   /**
    * Defines a constant for the anonymous user preference name. If true
    * appuser.getUser() will return null for anonymous users. If false
    * the "anonymous user" is expected to be configured as a user using
    * the "system" user type.
    */
   public static final String ANONYMOUS_USER_PREF_NAME =
         "anonymous-user";

   /**
    * Defines a constant for the system user preference set name. This is
    * WebADE\\APP\\system-user
    */
   public static final String SYSTEM_USER_PREF_SET_NAME =
         "system-user";
   
   /**
    * Defines a constant for the system user type preference name.
    */
   public static final String SYSTEM_USER_TYPE_CODE_PREF_NAME =
         "user-type-code";
   
   /**
    * Defines a constant for the system user GUID preference name.
    */
   public static final String SYSTEM_USER_GUID_PREF_NAME =
         "user-guid";
   
   /**
    * Defines a constant for the system user account preference name.
    */
   public static final String SYSTEM_USER_ACCOUNT_PREF_NAME =
         "user-account-name";
   
   /**
    * Defines a constant for the flag enabling legacy user API 
    */
   public static final String ENABLE_LEGACY_USER_PREF_NAME="enable-legacy-user-api";
   
   /**
    * Defines a constant for the flag enabling legacy anonymous user API 
    */
   public static final String ENABLE_LEGACY_ANONYMOUS_USER_PREF_NAME=
      "enable-legacy-anonymous-user-api";
   
   /**
    * Defines a constant for the "always-load-user-groups" application config
    * preference name.
    */
   public static final String ALWAYS_LOAD_USER_GROUPS_FLAG =
         "always-load-user-groups-flag";
   
   /**
    * Defines a constant for the "user-max-cache-time" application config
    * preference name.
    */
   public static final String USER_MAX_CACHE_TIME_PREF_NAME =
         "user-max-cache-time";
   
   /**
    * Defines a constant for the "group-max-cache-time" application config
    * preference name.
    */
   public static final String GROUP_MAX_CACHE_TIME_PREF_NAME =
         "group-max-cache-time";
   
   /**
    * Defines a constant for the "extensions" application config
    * preference set name. A preference set will also exist with this name.
    */
   public static final String EXTENSIONS_PREF_SET_NAME =
         "extensions";
   
   /**
    * Defines a constant for the "extension" preference name which within the
    * "extensions" preference set defines the name of an extension to load.
    */
   public static final String EXTENSION_PREF_NAME =
         "extension";
   
   /**
    * Defines a constant for the "extension-class-name" preference name which
    * within an extension preference set defines the class name of the
    * extension provider which will return domains from the extension.
    */
   public static final String EXTENSION_CLASS_PREF_NAME =
         "extension-class-name";
   
   /**
    * Defines a constant for a "user-provider" preference subtype.
    */
   public static final String USER_PROVIDER_SUBTYPE =
         "user-provider";
   
   /**
    * Defines a constant for the "class-name" preference name for a provider.
    */
   public static final String PROVIDER_CLASS_NAME =
         "class-name";
   
   /**
    * Defines a constant for the "supported-user-types" preference name for a
    * provider.
    */
   public static final String PROVIDER_SUPPORTED_TYPES =
         "supported-user-types";
   
   /**
    * Defines a constant for the "enabled" preference name for a provider.
    */
   public static final String PROVIDER_ENABLED =
         "enabled";
   
   /**
    * Defines a constant for the "-user-type-domains" suffix for a provider
    * preference set.
    */
   public static final String PROVIDER_USER_TYPE_DOMAINS_SUFFIX =
         "-user-type-domains";
   
   /**
    * Defines a constant for the "bceid-web-services-provider-url" preference
    * name for the "bceid-business-user-provider" preference set.
    */
   public static final String BCEID_WEB_SERVICES_PROVIDER_URL =
         "bceid-web-services-provider-url";
   
   /**
    * Defines a constant for the "bceid-web-services-seconds-timeout" preference
    * name for the "bceid-business-user-provider" preference set.
    */
   public static final String BCEID_WEB_SERVICES_SECONDS_TIMEOUT =
         "bceid-web-services-seconds-timeout";
   
   /**
    * Defines a constant for the "bceid-web-services-connect-username"
    * preference
    * name for the "bceid-business-user-provider" preference set.
    */
   public static final String BCEID_WEB_SERVICES_CONNECT_USERNAME =
         "bceid-web-services-connect-username";
   
   /**
    * Defines a constant for the "bceid-web-services-connect-password"
    * preference
    * name for the "bceid-business-user-provider" preference set.
    */
   public static final String BCEID_WEB_SERVICES_CONNECT_PASSWORD =
         "bceid-web-services-connect-password";
   
   /**
    * Defines a constant for the "ldap-provider-url" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_PROVIDER_URL =
         "ldap-provider-url";
   
   /**
    * Defines a constant for the "search-base" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_SEARCH_BASE =
         "search-base";
   
   /**
    * Defines a constant for the "username" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_USERNAME =
         "username";   
         
   /**
    * Defines a constant for the "password" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_PASSWORD =
         "password";   
   
   /**
    * Defines a constant for the "attribute-first-name" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_FIRST_NAME =
         "attribute-first-name";
   
   /**
    * Defines a constant for the "attribute-last-name" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_LAST_NAME =
         "attribute-last-name";
      
   /**
    * Defines a constant for the "attribute-middle-initial" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_MIDDLE_INITIAL =
         "attribute-middle-initial";
   
   /**
    * Defines a constant for the "attribute-telephone-number" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_PHONE_NUMBER =
         "attribute-telephone-number";
   
   /**
    * Defines a constant for the "attribute-email-address" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_EMAIL_ADDRESS =
         "attribute-email-address";
   
   /**
    * Defines a constant for the "attribute-employee-ind" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_EMPLOYEE_INDICATOR =
         "attribute-employee-ind";
   
   /**
    * Defines a constant for the "attribute-employee-ind-default" preference
    * name for the "idir-user-provider" preference set.
    */
   public static final String LDAP_ATTR_EMPLOYEE_INDICATOR_DEFAULT =
         "attribute-employee-ind-default";
   
   /**
    * Defines a constant for the "enabled" preference name.
    */
   public static final String LDAP_ENABLED_PREF =
         "enabled";   
   
   /**
    * Defines a constant for the "webade-default-organization-enabled" 
    * configuration preference.
    */
   public static final String WEBADE_DEFAULT_ORGANIZATION_ENABLED_FLAG =
         "webade-default-organization-enabled";
   
   /**
    * Defines a constant for the "webade-use-default-organization-enabled"
    * configuration preference. If both this preference and 
    * webade-default-organization-enabled are set to true and the user 
    * does not already have a default organization, they will automatically be 
    * set to the instance of a currently logged on user.
    */
   public static final String WEBADE_USE_DEFAULT_ORGANIZATION_ENABLED_FLAG =
	   "webade-use-default-organization-enabled";
   
   /**
    * Defines a constant for the "webade-default-organization-switch-page"
    * configuration preference. Should be relative to the webade resources
    * directory.
    */
   public static final String WEBADE_DEFAULT_ORGANIZATION_SWITCH_PAGE =
         "webade-default-organization-switch-page";
   
   /**
    * Defines a constant for the "webade-default-organization-select-by-organization-type"
    * configuration preference. 
    */
   public static final String WEBADE_DEFAULT_ORGANIZATION_SELECT_BY_ORGANIZATION_TYPE =
         "webade-default-organization-select-by-organization-type";
   
   /**
    * Defines a constant for the "webade-application-disabled-page"
    * configuration preference. Should be relative to the webade resources
    * directory.
    */
   public static final String WEBADE_APPLICATION_DISABLED_PAGE =
         "webade-application-disabled-page";
   
   /**
    * Defines a constant for the "webade-application-check-for-disabled-flag"
    * configuration preference. Set to true to enable this feature.
    */
   public static final String WEBADE_APPLICATION_CHECK_FOR_DISABLED_FLAG =
	   "webade-application-check-for-disabled-flag";
   
   /**
    * Defines a constant for the "webade-application-disabled-message"
    * configuration preference. If it isn't available, a generic default
    * one will be used.
    */
   public static final String WEBADE_APPLICATION_DISABLED_MESSAGE =
	   "webade-application-disabled-message";
   
   /**
    * Defines a constant for the "webade-agreement-page"
    * configuration preference. Should be relative to the webade resources
    * directory.
    */
   public static final String WEBADE_AGREEMENT_PAGE =
         "webade-agreement-page";
   
   /**
    * Defines a constant for the "webade-agreement"
    * a grouping of preferences that should be displayed as choosable on the
    * webade agreement page.
    */
   public static final String WEBADE_AGREEMENT_NAME =
         "webade-agreement";

   /**
    * Defines a constant for the organization chooser page when switching
    * organizations.
    */
   public static final String WEBADE_ORGANIZATION_CHOOSER_PAGE =
         "webade-organization-chooser.jsp";
   
   /**
    * Uses the platform line separator, so the error message breaks lines with "\n" on Unix-like
    * systems and "\r\n" on Windows.
    */
   private static final String NEWLINE = System.getProperty("line.separator");
   
   /**
    * Stays null until getValidator() first runs. Nothing resets it, so the rules are fixed for the
    * life of the class.
    */
   private static PreferencesValidator validator = null;
   
   /**
    * Can be used to check a list of application preferences against a set
    * of WebADE validation rules. WebADE checks a set of required preferences
    * during application startup. This method should be called immediately
    * after an apps preferences have loaded.
    * 
    * @param prefs the preferences to check
    * @throws ConfigurationException if the preferences contain invalid
    * configuration information
    */
   public static void validateApplicationPreferences(Preferences prefs) throws
         ConfigurationException {
      // This local name hides the static field. Reading through getValidator() makes sure the
      // rules are built before use.
      PreferencesValidator validator = getValidator();
      String[] errors = validator.validatePreferences(prefs);
      
      // An empty error array means the preferences passed. The method then returns without
      // throwing.
      if (errors.length > 0) {
         StringBuffer message = new StringBuffer();
         message.append("The WebADE application preferences validation failed " +
            "with the following errors:" + AppPreferences.NEWLINE);
         // The extra separator leaves a blank line between the heading and the numbered errors.
         message.append(AppPreferences.NEWLINE);
         
         for (int i = 0; i < errors.length; i++) {
            // Errors are numbered from 1, not from the array index. For example, two errors give
            // "ERROR 1: ..." and "ERROR 2: ...".
            message.append("ERROR " + (i+1) + ": " + errors[i] +
                  AppPreferences.NEWLINE);
         }
         // All errors are reported together in one exception rather than failing on the first.
         throw new ConfigurationException(message.toString());
      }
   }
   
   private static synchronized PreferencesValidator getValidator() {
      // The validator is built once, on the first call, and the same instance is reused by every
      // later validation. Both rule groups are registered before it is returned, and a second
      // caller waits for that, so callers see the full rule set.
      if (AppPreferences.validator == null) {
         AppPreferences.validator = new PreferencesValidator();
         AppPreferences.setApplicationConfigValidators(
               AppPreferences.validator);
         AppPreferences.setExtensionConfigValidators(AppPreferences.validator);
      }
      return AppPreferences.validator;
   }
   
   private static void setApplicationConfigValidators(PreferencesValidator
         validator) {
      Preference pref = new Preference();
      pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
      pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
      // The always-load-user-groups flag is optional and may appear at most once (0..1). Its value
      // must be one of "true" or "false", the strings String.valueOf gives for the two booleans.
      pref.setPreferenceName(AppPreferences.ALWAYS_LOAD_USER_GROUPS_FLAG);
      PreferenceValidator prefValidator = new StringPreferenceValidator();
      prefValidator.setMinOccurrenceCount(0);
      prefValidator.setMaxOccurrenceCount(1);
      ((StringPreferenceValidator)prefValidator).setAllowableValues(
            new String[] {String.valueOf(true), String.valueOf(false)});
      validator.addPreferenceValidator(pref, prefValidator);
      
      // A new Preference is built for each rule, so each registration has its own type, subtype
      // and name.
      pref = new Preference();
      pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
      pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
      // The user cache time must be a long from 0 to 9223372036854775807 (Long.MAX_VALUE), so
      // negative values are rejected. No occurrence counts are set here, so the validator's own
      // defaults apply.
      pref.setPreferenceName(AppPreferences.USER_MAX_CACHE_TIME_PREF_NAME);
      prefValidator = new NumberPreferenceValidator();
      ((NumberPreferenceValidator)prefValidator).setNumberClass(
            long.class);
      ((NumberPreferenceValidator)prefValidator).setMinValue("0");
      ((NumberPreferenceValidator)prefValidator).setMaxValue(
            String.valueOf(Long.MAX_VALUE));
      validator.addPreferenceValidator(pref, prefValidator);
      
      pref = new Preference();
      pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
      pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
      // Same range rule as the user cache time: a long from 0 to Long.MAX_VALUE, with default
      // occurrence counts.
      pref.setPreferenceName(AppPreferences.GROUP_MAX_CACHE_TIME_PREF_NAME);
      prefValidator = new NumberPreferenceValidator();
      ((NumberPreferenceValidator)prefValidator).setNumberClass(
            long.class);
      ((NumberPreferenceValidator)prefValidator).setMinValue("0");
      ((NumberPreferenceValidator)prefValidator).setMaxValue(
            String.valueOf(Long.MAX_VALUE));
      validator.addPreferenceValidator(pref, prefValidator);
   }
   
   private static void setExtensionConfigValidators(PreferencesValidator
         prefVal) {
      // Rule for the "extensions" preference set under WDE/app-config. It may occur zero times (no
      // extensions) or any number of times, because Integer.MAX_VALUE is the upper bound.
      PreferenceSet set = new PreferenceSet(AppPreferences.EXTENSIONS_PREF_SET_NAME);
      set.setPreferenceType(AppPreferences.TYPE_WEBADE);
      set.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
      PreferenceSetValidator setValidator = new PreferenceSetValidator();
      setValidator.setMinOccurrenceCount(0);
      setValidator.setMaxOccurrenceCount(Integer.MAX_VALUE);
      Preference pref = new Preference();
      pref.setPreferenceType(AppPreferences.TYPE_WEBADE);
      pref.setPreferenceSubType(AppPreferences.APPLICATION_CONFIG_SUBTYPE);
      pref.setPreferenceName(AppPreferences.EXTENSION_PREF_NAME);
      // The same Preference is both placed in the set and used as the key for its rule below. This
      // ties the rule to the "extension" entries inside this set.
      set.addPreference(pref);
      // Each "extension" entry is optional and unbounded in count. Unlike the always-load flag, no
      // allowable values are given for it.
      PreferenceValidator prefValidator = new StringPreferenceValidator();
      prefValidator.setMinOccurrenceCount(0);
      prefValidator.setMaxOccurrenceCount(Integer.MAX_VALUE);
      setValidator.addPreferenceValidator(pref, prefValidator);
      // The set rule is registered on the outer validator only after its member rule has been
      // added.
      prefVal.addPreferenceSetValidator(set, setValidator);
   }
}
