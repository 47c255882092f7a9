/*
 * Adds email, phone, middle initial and city search attributes to the common fields for government
 * user searches.
 */
package ca.bc.gov.webade.user.search;

/**
 * A query for government users.
 */
public interface GovernmentUserSearchQuery extends UserSearchQuery {

    public TextSearchAttribute getEmailAddress();

    public TextSearchAttribute getPhoneNumber();

    public TextSearchAttribute getMiddleInitial();

    public TextSearchAttribute getCity();
}
