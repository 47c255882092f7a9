/*
 * Mutable holder for the fields that identify a user. Every field starts null and is set on its
 * own through its setter, with no check that the fields agree with each other.
 */
package ca.bc.gov.webade.user;

import java.io.Serializable;

/**
 * What identifies a user: source directory and account name, user type, GUID. Any of them may be
 * unset.
 */
public class UserCredentials implements Serializable {

    private static final long serialVersionUID = -7751623025386410339L;

    private String sourceDirectory;
    private String accountName;
    private UserTypeCode userTypeCode;
    private GUID userGuid;

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public UserTypeCode getUserTypeCode() {
        return userTypeCode;
    }

    public void setUserTypeCode(UserTypeCode userTypeCode) {
        this.userTypeCode = userTypeCode;
    }

    public GUID getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(GUID userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * @return SOURCE_DIRECTORY\account, or the GUID when no account name is set.
     */
    public String toString() {
        // With source directory IDIR and account SMITH this gives IDIR\SMITH. Without an account
        // name it prints the GUID's 32 digits, or "null" when no GUID is set either.
        return accountName != null ? sourceDirectory + "\\" + accountName : String.valueOf(userGuid);
    }
}
