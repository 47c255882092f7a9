/*
 * Runs the application's user, group, organization, agreement, authorization, connection and
 * preference calls against the sample data, using one application built for EXAMPLE before any
 * test runs. The helpers build credentials from directory and account, look up roles by name, and
 * turn result arrays into sorted bracketed strings, so each expectation is a single string
 * comparison that ignores result order. Some tests write to the database: the agreement test sets
 * a flag and then resets it, the preference override is cleared in a finally block, but JSMITH's
 * default organization and MJONES's preferences keep the values last written here. A few checks
 * use a datastore created separately through TestDatabase, which talks to the database without
 * going through the application.
 */
package ca.bc.gov.webade;

import static org.junit.Assert.*;

import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.user.GUID;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.UserTypeCode;
import ca.bc.gov.webade.user.WebADEUserInfo;
import ca.bc.gov.webade.user.WebADEUserPermissions;
import ca.bc.gov.webade.user.provider.legacy.LegacyBusinessPartnerUserSearchQuery;
import ca.bc.gov.webade.user.provider.legacy.LegacyGovernmentUserSearchQuery;
import ca.bc.gov.webade.user.search.UserSearchQuery;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The application's user, group, organization, agreement and authorization jobs on the sample
 * data.
 */
public class WebADEDatabaseDatastoreTest {

    /**
     * Hex GUID strings of rows in the sample data: JSMITH's user GUID and the GUIDs of the editors
     * and auditors groups.
     */
    private static final String JSMITH_GUID = "A0000000000000000000000000000001";
    private static final String EDITORS = "C0000000000000000000000000000001";
    private static final String AUDITORS = "C0000000000000000000000000000002";

    /**
     * Shared by every test. It is built with the one-argument factory call, so extensions are
     * loaded too.
     */
    private static Application app;

    @BeforeClass
    public static void start() throws Exception {
        app = WebADEApplicationUtils.createApplication("EXAMPLE");
    }

    /**
     * Only directory and account are set; the calls under test fill in or look up the rest, for
     * example JSMITH's GUID.
     */
    private static UserCredentials creds(String directory, String account) {
        UserCredentials creds = new UserCredentials();
        creds.setSourceDirectory(directory);
        creds.setAccountName(account);
        return creds;
    }

    private static Role role(String name) {
        return app.getRoles().getRole(name);
    }

    /**
     * The expected strings assume each Role prints as its name, for example "[ADMIN, VIEWER]".
     */
    private static String names(Role[] roles) {
        return Arrays.asList(roles).toString();
    }

    /**
     * Maps a User to its user id, a WebADEUserInfo to its credentials' text, and anything else to
     * its toString. Sorting makes the result independent of datastore order: JSMITH and MJONES
     * returned in either order both give "[IDIR\\JSMITH, IDIR\\MJONES]".
     */
    private static String ids(Object[] users) {
        String[] ids = new String[users.length];
        for (int i = 0; i < users.length; i++) {
            ids[i] = users[i] instanceof User ? ((User) users[i]).getUserId()
                : users[i] instanceof WebADEUserInfo
                ? ((WebADEUserInfo) users[i]).getUserCredentials().toString() : users[i].toString();
        }
        Arrays.sort(ids);
        return Arrays.asList(ids).toString();
    }

    @Test
    public void permissionsHoldTheRolesGrantedDirectlyOrThroughAGroup() throws Exception {
        // JSMITH's permissions carry ADMIN and VIEWER and are filled in with the GUID stored for
        // the account.
        WebADEUserPermissions perms = app.getWebADEUserPermissions(creds("IDIR", "JSMITH"));
        assertEquals("[ADMIN, VIEWER]", names(perms.getRoles()));
        assertEquals(new GUID(JSMITH_GUID), perms.getUserCredentials().getUserGuid());
        assertEquals("[AUDITOR, EDITOR]",
            names(app.getWebADEUserPermissions(creds("IDIR", "MJONES"), true).getRoles()));
        // The public permissions hold VIEWER only.
        assertEquals("[VIEWER]", names(app.getPublicWebADEPermissions().getRoles()));
        // With the anonymous-user preference overridden to "true", a newly created application
        // reports no public roles. The shared application, built earlier, is not affected.
        TestDatabase.overridePreferences(new String[] {"anonymous-user", "true"});
        try {
            Application noAnonymous = WebADEApplicationUtils.createApplication("EXAMPLE", false);
            assertEquals(0, noAnonymous.getPublicWebADEPermissions().getRoles().length);
        } finally {
            // Cleared in finally so a failed assertion cannot leak the override into later tests.
            TestDatabase.clearOverride();
        }
    }

    @Test
    public void userInfoComesFromTheStoredUser() throws Exception {
        WebADEUserInfo info = app.getWebADEUserInfo(creds("BCEID", "BBROWN"));
        // Every field, including the user type code BUS, comes from BBROWN's stored row.
        assertEquals("Bob R Brown bob@brownco.example.com 604-555-0103 BUS",
            info.getFirstName() + " " + info.getMiddleInitial() + " " + info.getLastName() + " "
            + info.getEmailAddress() + " " + info.getPhoneNumber() + " " + info.getUserTypeCode());
        assertEquals("Bob", app.getUserInfoService()
            .getWebADEUserInfo(creds("BCEID", "BBROWN"), false).getFirstName());
        // An unknown account gives null, not an exception.
        assertNull(app.getWebADEUserInfo(creds("IDIR", "NOBODY")));

        final WebADEException failure = new WebADEException("datastore down");
        // Replaces the one lookup with a call that always throws. The application built on this
        // datastore must pass that very exception through, which assertSame checks, rather than
        // wrapping it.
        WebADEDatabaseDatastore failing = new WebADEDatabaseDatastore() {
            public WebADEUserInfo getWebADEUserInfo(UserCredentials c, boolean refresh)
                throws WebADEException {
                throw failure;
            }
        };
        // The datastore is initialised through TestDatabase before the application is built on it.
        TestDatabase.initDatastore(failing);
        try {
            WebADEApplicationUtils.createApplication(failing).getWebADEUserInfo(creds("IDIR", "X"));
            fail();
        } catch (WebADEException e) {
            assertSame(failure, e);
        }
    }

    @Test
    public void usersAreFoundByIdGuidAndEUserId() throws Exception {
        User user = app.getUserByUserId("IDIR\\JSMITH");
        // A user found by id, by GUID given in Microsoft string form, or by numeric id 1001
        // compares equal.
        assertEquals(user, app.getUserByGUID(new GUID(JSMITH_GUID).toMicrosoftGUIDString()));
        assertEquals(user, app.getUserByEUserId(1001));
        assertTrue(user.isUserInRole(role("ADMIN")));
        assertFalse(user.isUserInRole(role("EDITOR")));
        assertNull(app.getUserByUserId("IDIR\\NOBODY"));
        assertNull(app.getUserByGUID("{00000000-0000-0000-0000-000000000000}"));
        assertNull(app.getUserByEUserId(9));
        // The anonymous user is the account EXAMPLE_PUBLIC in IDIR, and isAnonymousUser accepts
        // that user when it is looked up by id.
        assertEquals("IDIR\\EXAMPLE_PUBLIC", app.getAnonymousUser().getUserId());
        assertTrue(app.isAnonymousUser(app.getUserByUserId("IDIR\\EXAMPLE_PUBLIC")));
        assertFalse(app.isAnonymousUser(user));
        Preference pref = (Preference) app.getUserPreferences(user).getPreferences().get(0);
        // getPreferenceValues returns a list, so the single value 50 prints as [50].
        assertEquals("page-size=[50]", pref.getPreferenceName() + "=" + pref.getPreferenceValues());
    }

    @Test
    public void connectionsComeFromTheFirstHeldRoleThatMapsTheAction() throws Exception {
        WebADEUserPermissions jsmith = app.getWebADEUserPermissions(creds("IDIR", "JSMITH"));
        WebADEUserPermissions mjones = app.getWebADEUserPermissions(creds("IDIR", "MJONES"));
        User bbrown = app.getUserByUserId("BCEID\\BBROWN");
        // Five ways to get a connection that must all succeed: by role or by action, for a
        // permissions object or for a User, with the action given as an object or by name.
        Connection[] conns = {app.getConnection(jsmith, role("ADMIN")),
            app.getConnectionByAction(jsmith, new Action("EDIT_RECORD", false)),
            app.getConnectionByAction(mjones, "EDIT_RECORD"),
            app.getConnection(bbrown, role("EDITOR")),
            app.getConnectionByAction(bbrown, "VIEW_RECORD")};
        for (int i = 0; i < conns.length; i++) {
            assertTrue(conns[i].isValid(1));
            // Each connection is closed as soon as it is checked.
            conns[i].close();
        }
        // If a call does not throw, its slot stays null and the combined assertion fails showing
        // "null" in that position.
        String[] failures = new String[4];
        try {
            app.getConnection(jsmith, role("EDITOR"));
        } catch (WebADEException e) {
            failures[0] = e.getMessage();
        }
        try {
            app.getConnectionByAction(mjones, "NIGHTLY_BATCH");
        } catch (WebADEException e) {
            failures[1] = e.getMessage();
        }
        try {
            app.getConnection(bbrown, role("ADMIN"));
        } catch (WebADEException e) {
            failures[2] = e.getMessage();
        }
        try {
            app.getConnectionByAction(bbrown, "NIGHTLY_BATCH");
        } catch (WebADEException e) {
            failures[3] = e.getMessage();
        }
        // The messages name the user as directory\account and then either the missing role or the
        // action the user cannot reach.
        assertEquals("[User IDIR\\JSMITH does not have role EDITOR, "
            + "User IDIR\\MJONES does not have access to the action NIGHTLY_BATCH, "
            + "User BCEID\\BBROWN does not have role ADMIN, "
            + "User BCEID\\BBROWN does not have access to the action NIGHTLY_BATCH]",
            Arrays.asList(failures).toString());
    }

    @Test
    public void userSearchesMatchTheAttributesSet() throws Exception {
        List metadata = app.getUserSearchMetadata();
        // The metadata has two search objects, and the government one is at index 1.
        assertEquals(2, metadata.size());
        UserSearchObject gov = (UserSearchObject) metadata.get(1);
        assertEquals(UserTypeCode.GOVERNMENT, gov.getDirectoryUserType());
        // With no wildcard option, "Jo" must match the whole last name, so nothing is found.
        gov.getLastName().setSearchValue("Jo");
        assertEquals(0, app.findWebADEUsers(gov).length);
        // WILDCARD_AFTER turns the value into a prefix match, and only MJONES's last name starts
        // with "Jo".
        gov.getLastName().setWildcardOption(TextSearchAttribute.WILDCARD_AFTER);
        assertEquals("[IDIR\\MJONES]", ids(app.findWebADEUsers(gov)));
        // findWebADEUsers returns an array and findUsers a list of Users; both give the same id.
        assertEquals("[IDIR\\MJONES]", ids(app.findUsers(gov).toArray()));

        // A separate datastore whose connection proxy is closed at the end of the test.
        WebADEDatabaseDatastore datastore = TestDatabase.newDatastore();
        UserSearchQuery query = datastore.createUserSearchQuery(UserTypeCode.GOVERNMENT);
        assertTrue(query instanceof LegacyGovernmentUserSearchQuery);
        ((LegacyGovernmentUserSearchQuery) query).getEmailAddress().setSearchValue("example.gov");
        ((LegacyGovernmentUserSearchQuery) query).getEmailAddress()
            .setWildcardOption(TextSearchAttribute.WILDCARD_BEFORE);
        assertEquals("[IDIR\\JSMITH, IDIR\\MJONES]", ids(datastore.findUsers(query)));
        assertTrue(datastore.createUserSearchQuery(UserTypeCode.BUSINESS_PARTNER)
            instanceof LegacyBusinessPartnerUserSearchQuery);
        try {
            // No query type exists for INDIVIDUAL users, so WebADEException is thrown.
            datastore.createUserSearchQuery(UserTypeCode.INDIVIDUAL);
            fail();
        } catch (WebADEException expected) {
        }
        // IDIR maps to GOVERNMENT and BUSINESS_PARTNER maps to BCEID. Only those two directories
        // and the types BUS and GOV are supported, listed in sorted order.
        assertTrue(datastore.handlesSourceDirectory("IDIR"));
        assertFalse(datastore.handlesSourceDirectory("LDAP"));
        assertFalse(datastore.handlesUserType(UserTypeCode.INDIVIDUAL));
        assertEquals("BCEID", datastore.getSourceDirectoryForUserType(UserTypeCode.BUSINESS_PARTNER));
        assertEquals(UserTypeCode.GOVERNMENT, datastore.getUserTypeForSourceDirectory("IDIR"));
        assertEquals("[BCEID, IDIR]", Arrays.asList(datastore.getSupportedSourceDirectories())
            .toString());
        assertEquals("[BUS, GOV]", Arrays.asList(datastore.getSupportedUserTypes()).toString());
        // After the proxy is closed, getSupportedUserTypes throws, which shows it reads through
        // the database on each call and does not reuse the earlier answer.
        datastore.getConnectionProxy().close();
        try {
            datastore.getSupportedUserTypes();
            fail();
        } catch (WebADEException expected) {
        }
    }

    @Test
    public void groupMembershipLookupAndSearch() throws Exception {
        // JSMITH is in the auditors group but not the editors group.
        assertTrue(app.isUserInGroup(creds("IDIR", "JSMITH"), new GUID(AUDITORS)));
        assertFalse(app.isUserInGroup(creds("IDIR", "JSMITH"), new GUID(EDITORS)));
        // isUserInGroups returns only the GUIDs from the given array that the user belongs to.
        assertEquals("[" + EDITORS + "]", Arrays.asList(app.isUserInGroups(creds("IDIR", "MJONES"),
            new GUID[] {new GUID(EDITORS), new GUID(AUDITORS)})).toString());
        User bbrown = app.getUserByUserId("BCEID\\BBROWN");
        String editors = new GUID(EDITORS).toMicrosoftGUIDString();
        // The group GUID comes back in the form it was passed, here the Microsoft string form,
        // while the auditors GUID is passed as plain hex and is not returned.
        assertEquals("[" + editors + "]", Arrays.asList(app.isUserInGroups(bbrown,
            new String[] {editors, AUDITORS})).toString());
        assertFalse(app.isUserInGroup(bbrown, AUDITORS));
        assertEquals("EXAMPLE_EDITORS", app.getGroupByGUID(editors).getName());
        // An unknown group GUID gives null.
        assertNull(app.getGroupByGUID("C0000000000000000000000000000009"));
        GroupSearchObject search = (GroupSearchObject) app.getGroupSearchMetadata().get(0);
        search.getGroupName().setSearchValue("EDITORS");
        // WILDCARD_BEFORE matches group names ending in "EDITORS", so only EXAMPLE_EDITORS is
        // found.
        search.getGroupName().setWildcardOption(TextSearchAttribute.WILDCARD_BEFORE);
        List groups = app.findGroups(search);
        assertEquals(1, groups.size());
        assertEquals(new GUID(EDITORS), ((Group) groups.get(0)).getGuid());
    }

    @Test
    public void organizationsAndDefaultOrganizations() throws Exception {
        assertEquals("North Region", app.getOrganizationById(1).getName());
        assertNull(app.getOrganizationById(9));
        OrganizationSearchObject search = app.getOrganizationSearchMetadata();
        search.getOrganizationName().setSearchValue("Region");
        // Both organization names end in "Region", so a suffix match finds 2. Switching to
        // WILDCARD_AFTER (a prefix match) finds none.
        search.getOrganizationName().setWildcardOption(TextSearchAttribute.WILDCARD_BEFORE);
        assertEquals(2, app.findOrganizations(search).size());
        search.getOrganizationName().setWildcardOption(TextSearchAttribute.WILDCARD_AFTER);
        assertEquals(0, app.findOrganizations(search).size());

        // MJONES has organization 1 as default, and the test expects JSMITH to have none stored
        // yet.
        assertEquals(1, app.getUserDefaultOrganization(creds("IDIR", "MJONES")).getId());
        UserCredentials jsmith = creds("IDIR", "JSMITH");
        assertNull(app.getUserDefaultOrganization(jsmith));
        // Sets JSMITH's default to organization 2, which a lookup through a User then reports.
        // This value stays in the database after the test.
        app.setUserDefaultOrganization(jsmith, app.getOrganizationById(2));
        User user = app.getUserByUserId("IDIR\\JSMITH");
        assertEquals(2, app.getUserDefaultOrganization(user).getId());
        try {
            // Setting the default through the User object to organization 1 throws
            // SecurityException and leaves 2 stored.
            app.setUserDefaultOrganization(user, app.getOrganizationById(1));
            fail();
        } catch (SecurityException expected) {
        }
        assertEquals(2, app.getUserDefaultOrganization(jsmith).getId());
    }

    @Test
    public void agreementAcceptanceIsStored() throws Exception {
        assertEquals("Terms of Use", app.getElectronicAgreement("TERMS_OF_USE").getTitle());
        assertNull(app.getElectronicAgreement("NONE"));
        UserCredentials bbrown = creds("BCEID", "BBROWN");
        assertFalse(app.hasUserAcceptedAgreement(bbrown, "TERMS_OF_USE"));
        app.setUserAcceptedAgreement(bbrown, "TERMS_OF_USE", true);
        // A fresh application sees the acceptance, so it was written to the database.
        assertTrue(WebADEApplicationUtils.createApplication("EXAMPLE", false)
            .hasUserAcceptedAgreement(bbrown, "TERMS_OF_USE"));
        User user = app.getUserByUserId("BCEID\\BBROWN");
        // Resetting through the User form puts BBROWN back to not accepted, as the test found it.
        app.setUserAcceptedAgreement(user, "TERMS_OF_USE", false);
        assertFalse(app.hasUserAcceptedAgreement(user, "TERMS_OF_USE"));
    }

    @Test
    public void authorizedUsersAndIndeterminateAuthorizations() throws Exception {
        Organization north = app.getOrganizationById(1);
        Organization south = app.getOrganizationById(2);
        assertEquals("[IDIR\\JSMITH]", ids(app.getAuthorizedUsers(role("ADMIN"))));
        assertEquals("[IDIR\\JSMITH, IDIR\\MJONES]", ids(app.getAuthorizedUsers(south)));
        assertEquals("[IDIR\\JSMITH]", ids(app.getAuthorizedUsers(role("VIEWER"), south)));
        // With true, the EDITOR and North queries return their users, while the calls without the
        // flag below throw.
        assertEquals("[BCEID\\BBROWN, IDIR\\MJONES]",
            ids(app.getAuthorizedUsers(role("EDITOR"), true)));
        assertEquals("[BCEID\\BBROWN, IDIR\\MJONES]", ids(app.getAuthorizedUsers(north, true)));
        // Pairs of role and organization, with null meaning "not given": EDITOR alone, North
        // alone, and the two together. Each must throw IndeterminateAuthorizationsException and
        // report indeterminate authorizations.
        Object[][] indeterminate = {{role("EDITOR"), null}, {null, north}, {role("EDITOR"), north}};
        for (int i = 0; i < indeterminate.length; i++) {
            try {
                app.getAuthorizedUsers((Role) indeterminate[i][0],
                    (Organization) indeterminate[i][1]);
                fail();
            } catch (IndeterminateAuthorizationsException expected) {
            }
            assertTrue(app.hasIndeterminateAuthorizations((Role) indeterminate[i][0],
                (Organization) indeterminate[i][1]));
        }
        try {
            // Passing false explicitly behaves like leaving the flag out and throws.
            app.getAuthorizedUsers(role("EDITOR"), north, false);
            fail();
        } catch (IndeterminateAuthorizationsException expected) {
        }
        // VIEWER and South have no indeterminate authorizations, which is why the plain queries
        // for them above return users.
        assertFalse(app.hasIndeterminateAuthorizations(role("VIEWER")));
        assertFalse(app.hasIndeterminateAuthorizations(south));
        // The getUsersBy calls agree with getAuthorizedUsers for the same role and organization.
        assertEquals("[IDIR\\JSMITH]", ids(app.getUsersByRole(role("ADMIN"))));
        assertEquals("[IDIR\\JSMITH, IDIR\\MJONES]", ids(app.getUsersByOrganization(south)));
        assertEquals("[IDIR\\JSMITH]", ids(app.getUsersByRoleAndOrganization(role("VIEWER"), south)));
        // The datastore's own calls take a role name and a numeric organization id instead of
        // objects, and give the same users.
        WebADEDatabaseDatastore datastore = TestDatabase.newDatastore();
        assertEquals("[IDIR\\JSMITH]", ids(datastore.getUsersByRole("ADMIN")));
        assertEquals("[IDIR\\JSMITH, IDIR\\MJONES]", ids(datastore.getUsersByOrganization(2)));
        assertEquals("[IDIR\\JSMITH]", ids(datastore.getUsersByRoleAndOrganization("VIEWER", 2)));
    }

    @Test
    public void userPreferencesAreReadAndReplaced() throws Exception {
        assertEquals(1, app.getUserPreferences(creds("IDIR", "JSMITH")).getPreferences().size());
        // The WebADE form reads a single preference by sub-type and name.
        assertEquals("50", app.getWebADEUserPreferences(creds("IDIR", "JSMITH"))
            .getPreference("display", "page-size").getPreferenceValue());
        UserCredentials mjones = creds("IDIR", "MJONES");
        WebADEPreferences prefs = new WebADEPreferences(WebADEPreferenceTypeFactory.USER);
        prefs.addPreference(new WebADEPreference("display", null, "page-size", "10"));
        prefs.addPreference(new WebADEPreference("display", "favourites", "record", "R1"));
        // Saving returns the stored set, here both preferences.
        assertEquals(2, app.saveWebADEUserPreferences(mjones, prefs).getPreferences().size());
        prefs = new WebADEPreferences(WebADEPreferenceTypeFactory.USER);
        prefs.addPreference(new WebADEPreference("display", null, "page-size", "20"));
        // Saving a set with only page-size replaces everything stored for MJONES: the favourites
        // entry is gone and page-size now reads 20.
        app.saveWebADEUserPreferences(mjones, prefs);
        WebADEPreferences stored = app.getWebADEUserPreferences(mjones);
        assertEquals(1, stored.getPreferences().size());
        assertEquals("20", stored.getPreference("display", "page-size").getPreferenceValue());
    }
}
