package ca.bc.gov.webade;

public class WebADEConnectionDetails {
    public String getWebadeJdbcUrl() { return null; }
    public String getWebadeUserid() { return null; }
    public String getWebadePassword() { return null; }
    public int getWebadeMinConnections() { return 0; }
    public int getWebadeMaxConnections() { return 0; }
    public long getMonitorSleepTime() { return 0; }
    public boolean isPingConnectionsFlag() { return false; }
    public boolean isPoolConnectionsFlag() { return false; }
    public long getWebadeMaxConnectionCheckoutTime() { return 0; }
    public long getWebadeMaxConnectionIdleTime() { return 0; }
    public long getWebadeMaxConnectionWaitTime() { return 0; }
    public String getWebadeEnvironment() { return null; }
    public String getWebadeDatastoreImplementation() { return null; }
}
