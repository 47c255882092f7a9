/*
 * Adds email, phone, middle initial and business GUID attributes to the common search fields for
 * business partner searches.
 */
package ca.bc.gov.webade.user.search;

/**
 * A query for business partner users.
 */
public interface BusinessPartnerUserSearchQuery extends UserSearchQuery {

    public TextSearchAttribute getEmailAddress();

    public TextSearchAttribute getPhoneNumber();

    public TextSearchAttribute getMiddleInitial();

    public TextSearchAttribute getBusinessGUID();
}
