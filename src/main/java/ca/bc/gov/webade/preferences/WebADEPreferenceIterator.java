/*
 * Source that loadWebADEPreferences drains, calling hasNext before each next; both calls may throw
 * WebADEException.
 */
package ca.bc.gov.webade.preferences;

import ca.bc.gov.webade.WebADEException;

/**
 * Reads preferences one at a time from a source such as a result set or an XML file.
 */
public interface WebADEPreferenceIterator {

    public boolean hasNext() throws WebADEException;

    public WebADEPreference next() throws WebADEException;
}
