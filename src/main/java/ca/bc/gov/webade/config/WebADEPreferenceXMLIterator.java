/*
 * Walks a DOM node list of preference elements and turns into WebADEPreferences only those whose
 * application attribute matches the given acronym. hasNext moves the shared index past elements
 * that don't match and stops on a match without using it up. next then uses that element and
 * advances the index.
 */
package ca.bc.gov.webade.config;

import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.WebADEPreference;
import ca.bc.gov.webade.preferences.WebADEPreferenceIterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the preference elements of one application from a preferences file. An element reads
 * &lt;preference preference-type="WDE" application="EXAMPLE" sub-type="app-config"
 * set-name="system-user" name="user-account-name"&gt;value&lt;/preference&gt;; set-name is
 * optional.
 */
public class WebADEPreferenceXMLIterator implements WebADEPreferenceIterator {

    private NodeList nodes;
    private String applicationAcronym;
    /**
     * Position of the next element to examine; it only increases, so each element is looked at
     * once.
     */
    private int index = 0;

    public WebADEPreferenceXMLIterator(NodeList nodes, String applicationAcronym) {
        this.nodes = nodes;
        this.applicationAcronym = applicationAcronym;
    }

    public boolean hasNext() {
        while (index < nodes.getLength()) {
            // Every node is cast to Element, so the list must hold elements only.
            Element element = (Element) nodes.item(index);
            // The match is exact and case-sensitive. A missing attribute reads as an empty string,
            // so that element is skipped.
            if (applicationAcronym.equals(element.getAttribute("application"))) {
                return true;
            }
            index++;
        }
        return false;
    }

    public WebADEPreference next() throws WebADEException {
        if (!hasNext()) {
            throw new WebADEException("No more preferences");
        }
        Element element = (Element) nodes.item(index++);
        // An absent or empty set-name comes back as an empty string and is stored as null, so a
        // preference with no set has a null set name.
        String setName = element.getAttribute("set-name");
        return new WebADEPreference(element.getAttribute("sub-type"),
            setName.length() == 0 ? null : setName, element.getAttribute("name"),
            element.getTextContent());
    }
}
