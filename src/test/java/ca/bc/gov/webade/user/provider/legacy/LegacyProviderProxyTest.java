/*
 * Tests LegacyProviderProxy, the adapter around an old-style UserInfoProvider. The wrapped
 * provider is a java.lang.reflect.Proxy whose handler records each call's arguments in calls,
 * keyed by method name. It answers from answers by the same key and throws an answer that is a
 * WebADEException. Tests fill answers before calling and read calls afterwards. Together they show
 * that init turns Properties into a user-provider PreferenceSet, that calls pass through with
 * failures wrapped in WebADEUserProviderException, and that search queries write through to the
 * provider's own UserSearchObjects.
 */
package ca.bc.gov.webade.user.provider.legacy;

import static org.junit.Assert.*;

import ca.bc.gov.webade.Preference;
import ca.bc.gov.webade.PreferenceSet;
import ca.bc.gov.webade.UserInfoProvider;
import ca.bc.gov.webade.UserSearchObject;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.provider.WebADEUserProviderException;
import ca.bc.gov.webade.user.search.BusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.search.GovernmentUserSearchQuery;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class LegacyProviderProxyTest {

    /**
     * Maps a method name to the argument array of its latest call; a later call of the same method
     * overwrites it.
     */
    private final Map calls = new HashMap();
    /**
     * Maps a method name to what the fake provider returns; a name with no entry gives null.
     */
    private final Map answers = new HashMap();
    private final UserSearchObject govSearch = new UserSearchObject(UserTypeCode.GOVERNMENT);
    private final UserSearchObject busSearch = new UserSearchObject(UserTypeCode.BUSINESS_PARTNER);

    /** A legacy provider, as a caller hands one in, that records its arguments. */
    private LegacyProviderProxy proxy() {
        // The metadata list answers null, govSearch, busSearch; the search test expects the proxy
        // to find the government and business partner objects in it.
        answers.put("getUserSearchMetadata", Arrays.asList(new Object[] {null, govSearch, busSearch}));
        return new LegacyProviderProxy((UserInfoProvider) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {UserInfoProvider.class},
            new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                    calls.put(m.getName(), args);
                    Object answer = answers.get(m.getName());
                    // Only a WebADEException answer is thrown; any other value, null included, is
                    // returned.
                    if (answer instanceof WebADEException) {
                        throw (WebADEException) answer;
                    }
                    return answer;
                }
            }));
    }

    @Test
    public void initHandsTheLegacyProviderAUserProviderPreferenceSet() throws Exception {
        Properties props = new Properties();
        props.setProperty("url", "ldap://directory");
        proxy().init(props);
        // init's single argument, as the fake provider saw it, must be a PreferenceSet built from
        // the properties.
        PreferenceSet set = (PreferenceSet) ((Object[]) calls.get("init"))[0];
        assertEquals("WDE", set.getPreferenceType());
        assertEquals("user-provider", set.getPreferenceSubType());
        // One property gives one preference, whose name is the key and whose value list holds the
        // property value.
        assertEquals(1, set.getPreferences().size());
        Preference pref = (Preference) set.getPreferences().get(0);
        assertEquals("url", pref.getPreferenceName());
        assertEquals(Arrays.asList(new String[] {"ldap://directory"}), pref.getPreferenceValues());
    }

    @Test
    public void callsAreDelegatedAndFailuresWrapped() throws Exception {
        LegacyProviderProxy proxy = proxy();
        UserCredentials requester = new UserCredentials();
        UserCredentials target = new UserCredentials();
        WebADEUserInfo info = new WebADEUserInfo();
        GUID[] groups = {new GUID("C0000000000000000000000000000001")};
        answers.put("getUser", info);
        answers.put("isUserInGroups", groups);
        answers.put("handlesSourceDirectory", Boolean.TRUE);
        answers.put("handlesUserType", Boolean.FALSE);
        answers.put("getSupportedSourceDirectories", new String[] {"IDIR"});
        answers.put("getSupportedUserTypes", new UserTypeCode[] {UserTypeCode.GOVERNMENT});
        // assertSame shows the provider's objects come back as the same instances.
        assertSame(info, proxy.getUser(requester, target));
        // The target credentials, not the requester's, become the first argument of the legacy
        // getUser.
        assertSame(target, ((Object[]) calls.get("getUser"))[0]);
        assertSame(groups, proxy.isUserInGroups(requester, target, groups));
        assertTrue(proxy.handlesSourceDirectory("IDIR"));
        assertFalse(proxy.handlesUserType(UserTypeCode.BUSINESS_PARTNER));
        assertEquals("IDIR", proxy.getSupportedSourceDirectories()[0]);
        assertEquals(UserTypeCode.GOVERNMENT, proxy.getSupportedUserTypes()[0]);

        // After a WebADEException from the provider, getUser must throw
        // WebADEUserProviderException whose cause is that same exception.
        WebADEException failure = new WebADEException("directory down");
        answers.put("getUser", failure);
        try {
            proxy.getUser(requester, target);
            fail();
        } catch (WebADEUserProviderException e) {
            assertSame(failure, e.getCause());
        }
    }

    @Test
    public void searchQueriesProxyTheProvidersSearchObjects() throws Exception {
        LegacyProviderProxy proxy = proxy();
        UserSearchQuery query = proxy.createUserSearchQuery(UserTypeCode.GOVERNMENT);
        // A value set on the returned query shows up on govSearch, so the query works on the
        // provider's own search object.
        query.getLastName().setSearchValue("Smith");
        assertEquals("Smith", govSearch.getLastName().getSearchValue());
        answers.put("findUsers", Arrays.asList(new Object[] {"found"}));
        assertEquals(1, proxy.findUsers(null, query).size());
        // findUsers must hand the legacy provider that same UserSearchObject; a null requester is
        // accepted.
        assertSame(govSearch, ((Object[]) calls.get("findUsers"))[0]);
        ((GovernmentUserSearchQuery) query).getEmailAddress().setSearchValue("a@gov");
        assertEquals("a@gov", govSearch.getEmailAddress().getSearchValue());
        ((BusinessPartnerUserSearchQuery) proxy.createUserSearchQuery(
            UserTypeCode.BUSINESS_PARTNER)).getPhoneNumber().setSearchValue("250");
        assertEquals("250", busSearch.getPhoneNumber().getSearchValue());
        // The metadata holds no search object for INDIVIDUAL, and asking for that query must throw
        // WebADEUserProviderException.
        try {
            proxy.createUserSearchQuery(UserTypeCode.INDIVIDUAL);
            fail();
        } catch (WebADEUserProviderException expected) {
        }
        // A null query must be refused with WebADEUserProviderException rather than passed on.
        try {
            proxy.findUsers(null, null);
            fail();
        } catch (WebADEUserProviderException expected) {
        }
    }
}
