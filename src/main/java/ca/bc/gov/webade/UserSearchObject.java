/*
 * Carries the criteria for searching users of one user type. The type is fixed in the constructor,
 * and each of the six text attributes is created empty and never replaced, so callers fill in
 * criteria by changing the instance a getter returns. WebADEDatabaseDatastore.findUsers reads the
 * type and every attribute, and turns each attribute that has a search value into one SQL
 * condition.
 */
package ca.bc.gov.webade;

import ca.bc.gov.webade.user.UserTypeCode;

import java.io.Serializable;

/**
 * The search attributes for finding users of one user type.
 */
public class UserSearchObject implements Serializable {

    private static final long serialVersionUID = 8893452017823746120L;

    /**
     * Must not be null by the time the object reaches WebADEDatabaseDatastore.findUsers, which
     * calls getCodeValue on it.
     */
    private UserTypeCode directoryUserType;
    private TextSearchAttribute userId = new TextSearchAttribute();
    private TextSearchAttribute firstName = new TextSearchAttribute();
    private TextSearchAttribute lastName = new TextSearchAttribute();
    private TextSearchAttribute middleInitial = new TextSearchAttribute();
    private TextSearchAttribute emailAddress = new TextSearchAttribute();
    private TextSearchAttribute phoneNumber = new TextSearchAttribute();

    public UserSearchObject(UserTypeCode directoryUserType) {
        this.directoryUserType = directoryUserType;
    }

    public UserTypeCode getDirectoryUserType() {
        return directoryUserType;
    }

    /** @return the account name attribute. */
    public TextSearchAttribute getUserId() {
        return userId;
    }

    public TextSearchAttribute getFirstName() {
        return firstName;
    }

    public TextSearchAttribute getLastName() {
        return lastName;
    }

    public TextSearchAttribute getMiddleInitial() {
        return middleInitial;
    }

    public TextSearchAttribute getEmailAddress() {
        return emailAddress;
    }

    public TextSearchAttribute getPhoneNumber() {
        return phoneNumber;
    }
}
