/*
 * Wraps a preference type code. The package-private constructor limits creation to this package,
 * where WebADEPreferenceTypeFactory makes one instance per code; toString gives the bare code.
 */
package ca.bc.gov.webade.preferences;

import java.io.Serializable;

/**
 * A preference type: GLB, WDE, APP, EXT or USR. The instances are held by
 * WebADEPreferenceTypeFactory.
 */
public final class WebADEPreferenceType implements Serializable {

    private static final long serialVersionUID = -2093713564913357284L;

    private String preferenceType;

    WebADEPreferenceType(String preferenceType) {
        this.preferenceType = preferenceType;
    }

    /**
     * @return the type code, such as "WDE".
     */
    public String getPreferenceType() {
        return preferenceType;
    }

    public String toString() {
        return preferenceType;
    }
}
