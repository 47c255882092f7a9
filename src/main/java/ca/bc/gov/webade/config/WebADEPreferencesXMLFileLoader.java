/*
 * Parses an XML preferences file into a DOM document kept by each loader, then answers lookups for
 * three preference categories. Each lookup selects the preference elements whose preference-type
 * attribute matches the category and passes them, with the application acronym, to a shared
 * utility that builds the preferences object. The constructors parse straight away, so every
 * loader that gets built holds a parsed document. Later calls to loadXml replace that document,
 * and lookups made after that read the new one.
 */
package ca.bc.gov.webade.config;

import ca.bc.gov.webade.WebADEException;
import ca.bc.gov.webade.preferences.WebADEPreferenceType;
import ca.bc.gov.webade.preferences.WebADEPreferenceTypeFactory;
import ca.bc.gov.webade.preferences.WebADEPreferences;
import ca.bc.gov.webade.preferences.util.WebADEPreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * Loads application preferences from a WebADE Preferences XML file.
 * </p>
 *
 * <p>
 * WebADE preference file location = webade-preference-file-location
 * </p>
 */
public final class WebADEPreferencesXMLFileLoader
        implements Serializable {

    private static final long serialVersionUID = -5266857895005015246L;
    public static final String WEBADE_PREFERENCE_FILE_LOCATION =
            "webade-preference-file-location";
    /**
     * Static, so one value is shared by every loader and thread, and setting it affects all
     * callers of the getter.
     */
    private static String webADEPreferencesFileLocation;
    /**
     * Remembers the file most recently passed to loadXml, so the no-argument loadXml can parse it
     * again.
     */
    private File file;

    public static String getWebADEPreferencesFileLocation() {
        return webADEPreferencesFileLocation;
    }

    public static void setWebADEPreferencesFileLocation(
            String webADEPreferencesFileLocation) {
        WebADEPreferencesXMLFileLoader.webADEPreferencesFileLocation = webADEPreferencesFileLocation;
    }

    private Log log = LogFactory.getLog(getClass());
    /**
     * Replaced only when a parse succeeds, and every lookup queries it, so a failed reload leaves
     * earlier results in place.
     */
    private Document preferencesDocument;

    /**
     * Parsing happens inside the constructor, so a missing or malformed file makes construction
     * fail with WebADEException.
     */
    public WebADEPreferencesXMLFileLoader(File file) throws WebADEException {
        this.file = file;
        this.loadXml(file);
    }

    public WebADEPreferencesXMLFileLoader(String fileLocation)
            throws WebADEException {
        this(new File(fileLocation));
    }

    /**
     * Parses the remembered file again, so edits made on disk are seen by later lookups.
     */
    public void loadXml() throws WebADEException {
        this.loadXml(this.file);
    }

    public void loadXml(String fileLocation) throws WebADEException {
        this.loadXml(new File(fileLocation));
    }

    /**
     * The file is stored before parsing, so if parsing fails, file names the new file while
     * preferencesDocument still holds the previous document.
     */
    public void loadXml(File file) throws WebADEException {
        try {
            this.log.debug("Loading WebADE preferences xml file.");
            this.file = file;
            DocumentBuilderFactory factory = DocumentBuilderFactory.
                    newInstance();
            // Do not resolve external entities or external DTDs
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            factory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            this.preferencesDocument = builder.parse(file);
        } catch (ParserConfigurationException e) {
            // Every checked exception is wrapped with its message and cause, so callers need to
            // handle only WebADEException.
            throw new WebADEException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new WebADEException(e.getMessage(), e);
        } catch (IOException e) {
            throw new WebADEException(e.getMessage(), e);
        }
    }

    public WebADEPreferences getApplicationPreferences(
            String applicationAcronym) throws WebADEException {
        return this.getPreferencesByType(applicationAcronym,
                WebADEPreferenceTypeFactory.APPLICATION);
    }

    public WebADEPreferences getWebADEPreferences(String applicationAcronym)
            throws WebADEException {
        return this.getPreferencesByType(applicationAcronym,
                WebADEPreferenceTypeFactory.WEBADE);
    }

    public WebADEPreferences getExtensionPreferences(String applicationAcronym)
            throws WebADEException {
        return this.getPreferencesByType(applicationAcronym,
                WebADEPreferenceTypeFactory.EXTENSION);
    }

    private WebADEPreferences getPreferencesByType(String applicationAcronym,
            WebADEPreferenceType prefType) throws WebADEException {
        WebADEPreferences prefs = null;
        try {
            // This fails if loadXml has never succeeded. That cannot happen for a constructed
            // loader, because the constructor parses first.
            Element root = this.preferencesDocument.getDocumentElement();
            String xPathExpression = new StringBuffer().append(
                    "/webade-preferences/preference[@preference-type=\"")
                    .append(prefType.getPreferenceType()).append("\"]")
                    .toString();
            this.log.debug(new StringBuffer().append(
                    "Fetching app prefs by XPath: ").append(xPathExpression).
                    toString());
            NodeList nodeList = XPathAPI.selectNodeList(root,
                    xPathExpression);
            // The matching nodes and the acronym are wrapped together, and the utility then reads
            // them through the iterator.
            WebADEPreferenceXMLIterator iterator =
                    new WebADEPreferenceXMLIterator(
                            nodeList, applicationAcronym);
            prefs = WebADEPreferenceUtils.loadWebADEPreferences(iterator,
                    prefType);
        } catch (TransformerException e) {
            // Errors from evaluating the XPath are wrapped the same way the parse errors are.
            throw new WebADEException(e.getMessage(), e);
        }
        // This returns whatever the utility built for the type.
        return prefs;
    }
}
