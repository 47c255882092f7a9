package ca.bc.gov.webade.config;

import java.util.Properties;

public class ManagementSettings {
    public boolean isManagementEnabled() {
        return false;
    }
    public String getManagementClass() {
        return null;
    }
    public Properties getManagementProperties() {
        return new Properties();
    }
}
