package ca.bc.gov.webade.config;

public class ApplicationConfig {
    public String getAnonymousUser() {
        return null;
    }
    public ManagementSettings getManagementSettings() {
        return new ManagementSettings();
    }
}
