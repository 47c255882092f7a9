/*
 * Runs around each request the filter passes on. Before the request, the application from the
 * servlet context is checked for being disabled, and the remote user is turned into permissions
 * stored on the request; after it, those permissions are removed. Application-config preferences
 * drive the disabled check and its message. A disabled application yields a 503 and a malformed
 * remote user a 400, while framework failures become ServletExceptions.
 */
package ca.bc.gov.webade.j2ee;

import ca.bc.gov.webade.AppPreferences;
import ca.bc.gov.webade.Application;
import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.user.UserCredentials;
import ca.bc.gov.webade.user.WebADEUserPermissions;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The processing of a request before and after the web application handles it.
 */
public final class WebAppRequestProcessingUtils {

    /** The request attribute that holds the user's WebADEUserPermissions. */
    public static final String USER_PERMISSIONS_ATTRIBUTE =
        "ca.bc.gov.webade.user.WebADEUserPermissions";

    /** The answer to a request while the application is disabled, without a message preference. */
    static final String DEFAULT_DISABLED_MESSAGE =
        "This application is currently unavailable. Please try again later.";

    private static final Log log = LogFactory.getLog(WebAppRequestProcessingUtils.class);

    private WebAppRequestProcessingUtils() {
    }

    /**
     * Answers 503 while the application is disabled (when its preferences ask for the check) and
     * 400 for a malformed remote user; otherwise puts the user's permissions on the request.
     *
     * @param context the servlet context holding the application.
     * @param req the request.
     * @param res the response.
     * @return true if the request may be processed, false if it has been answered.
     * @throws ServletException if the application cannot answer.
     * @throws IOException if the response cannot be sent.
     */
    public static boolean preprocessRequest(ServletContext context, HttpServletRequest req,
        HttpServletResponse res) throws ServletException, IOException {
        Application app = WebAppInitializationUtils.getApplication(context);
        try {
            WebADEPreferences prefs = app.getWebADEPreferences();
            // The check runs only when the flag's value is exactly "true", case-sensitive; a
            // missing preference or any other value skips it, and isDisabled is then not called.
            if ("true".equals(getPreferenceValue(prefs,
                AppPreferences.WEBADE_APPLICATION_CHECK_FOR_DISABLED_FLAG))
                && app.isDisabled()) {
                String message = getPreferenceValue(prefs,
                    AppPreferences.WEBADE_APPLICATION_DISABLED_MESSAGE);
                // sendError commits the response, so the chain must not run afterwards; returning
                // false tells the caller so.
                res.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                    message != null ? message : DEFAULT_DISABLED_MESSAGE);
                return false;
            }
            WebADEUserPermissions permissions;
            // A request with no authenticated user gets the application's public permissions
            // instead of credential-based ones.
            if (req.getRemoteUser() == null) {
                permissions = app.getPublicWebADEPermissions();
            } else {
                permissions = app.getWebADEUserPermissions(getUserCredentials(req));
            }
            // Visible only while the chain runs, since postprocessRequest removes it afterwards.
            req.setAttribute(USER_PERMISSIONS_ATTRIBUTE, permissions);
            return true;
        } catch (InvalidRequestException e) {
            log.warn(e.getMessage());
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return false;
        } catch (WebADEException e) {
            throw new ServletException("Could not process the request: " + e.getMessage(), e);
        }
    }

    /**
     * Takes off the request what preprocessRequest put on it.
     *
     * @param context the servlet context holding the application.
     * @param req the request.
     * @param res the response.
     */
    public static void postprocessRequest(ServletContext context, HttpServletRequest req,
        HttpServletResponse res) {
        req.removeAttribute(USER_PERMISSIONS_ATTRIBUTE);
    }

    /**
     * @return the credentials of the remote user, of the form SOURCE_DIRECTORY\account.
     */
    private static UserCredentials getUserCredentials(HttpServletRequest req)
        throws InvalidRequestException {
        // Splits at the first backslash: DIR\acct gives slash 3, source directory DIR and account
        // acct; A\B\C gives A and B\C.
        String remoteUser = req.getRemoteUser();
        int slash = remoteUser.indexOf('\\');
        // Rejects a name with no backslash (-1), one starting with it (0, empty directory) or one
        // ending with it (empty account).
        if (slash <= 0 || slash == remoteUser.length() - 1) {
            throw new InvalidRequestException("Remote user '" + remoteUser
                + "' is not of the form SOURCE_DIRECTORY\\account");
        }
        UserCredentials credentials = new UserCredentials();
        credentials.setSourceDirectory(remoteUser.substring(0, slash));
        credentials.setAccountName(remoteUser.substring(slash + 1));
        return credentials;
    }

    /**
     * Looks only at application-config preferences outside any set, returning the first match's
     * value, or null when there is none.
     */
    private static String getPreferenceValue(WebADEPreferences prefs, String name) {
        WebADEPreference pref = prefs.getPreference(AppPreferences.APPLICATION_CONFIG_SUBTYPE,
            name);
        return pref != null ? pref.getPreferenceValue() : null;
    }
}
