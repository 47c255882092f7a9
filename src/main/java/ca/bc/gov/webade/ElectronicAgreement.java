/*
 * Holds an agreement's code, title and text as given at construction. There are no setters, so an
 * instance never changes after it is built.
 */
package ca.bc.gov.webade;

import java.io.Serializable;

/**
 * An electronic agreement that users of the application accept.
 */
public class ElectronicAgreement implements Serializable {

    private static final long serialVersionUID = 1740954276325683740L;

    private String agreementCode;
    private String title;
    private String text;

    /**
     * No argument is checked, so any of them may be null.
     */
    public ElectronicAgreement(String agreementCode, String title, String text) {
        this.agreementCode = agreementCode;
        this.title = title;
        this.text = text;
    }

    public String getAgreementCode() {
        return agreementCode;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
