/*
 * The search fields common to every user query (user id, first name and last name), tied to one
 * directory user type.
 */
package ca.bc.gov.webade.user.search;

import ca.bc.gov.webade.user.UserTypeCode;

/**
 * A query for users of one user type.
 */
public interface UserSearchQuery {

    public UserTypeCode getDirectoryUserType();

    public TextSearchAttribute getUserId();

    public TextSearchAttribute getFirstName();

    public TextSearchAttribute getLastName();
}
