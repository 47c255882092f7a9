/*
 * Serializable bean of a user's directory details. The name parts, email and phone are independent
 * strings, and the identity lives in the attached UserCredentials. All fields start null, and the
 * setters store values without checking them.
 */
package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * A user's information from the user directory.
 */
public class WebADEUserInfo implements Serializable {

    private static final long serialVersionUID = 5532960187212306127L;

    /**
     * Stored by reference, so changes made later through the same credentials object show up here
     * too.
     */
    private UserCredentials userCredentials;
    private String firstName;
    private String middleInitial;
    private String lastName;
    private String emailAddress;
    private String phoneNumber;

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    public UserTypeCode getUserTypeCode() {
        // Derived from the credentials rather than stored, so it has no setter of its own. It is
        // null when no credentials are set or they carry no type.
        return userCredentials == null ? null : userCredentials.getUserTypeCode();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleInitial() {
        return middleInitial;
    }

    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
