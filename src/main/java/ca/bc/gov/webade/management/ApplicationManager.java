package ca.bc.gov.webade.management;

import ca.bc.gov.webade.WebADEException;

import java.util.Properties;

/**
 * Manages an application's objects, such as its connection pools, through a management service.
 */
public interface ApplicationManager {

    /**
     * @param properties the management properties of the application's configuration.
     */
    public void init(Properties properties) throws WebADEException;

    /**
     * Registers the bean under the given object name.
     */
    public void addManagedBean(Object bean, String objectName) throws WebADEException;
}
