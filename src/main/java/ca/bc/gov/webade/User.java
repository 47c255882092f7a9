package ca.bc.gov.webade;

/**
 * A WebADE user known to the application.
 */
public interface User {

    /**
     * @return the user id, SOURCE_DIRECTORY\account.
     */
    public String getUserId();

    /**
     * @return true if the user holds the given application role.
     */
    public boolean isUserInRole(Role role);
}
