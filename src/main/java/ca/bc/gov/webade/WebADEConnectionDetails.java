/*
 * Holds the settings needed to open the WebADE database pool and to choose the datastore class, as
 * a mutable bean. Every field starts at the default given below, so a setting the loader never
 * sets keeps that default. Setters store values as given, with no range or consistency checks.
 * toString builds a one-line summary suitable for logging.
 */
package ca.bc.gov.webade;

/**
 * The WebADE database connection details of the connection jar, filled by
 * WebADEConnection.loadWebADEConnectionDetails. Times are in seconds, except the monitor sleep
 * time, in minutes; a time of 0 means no limit (no monitor).
 */
public class WebADEConnectionDetails {

    private String webadeEnvironment;
    private String webadeJdbcUrl;
    private String webadeUserid;
    private String webadePassword;
    /**
     * The pool defaults to no minimum size and a maximum of 10; nothing here keeps the minimum at
     * or below the maximum, or either above zero.
     */
    private int webadeMinConnections = 0;
    private int webadeMaxConnections = 10;
    /**
     * Defaults to 0, which by the class rule means no pool monitor runs.
     */
    private long monitorSleepTime = 0;
    /**
     * Pinging is off and pooling is on unless the loader sets otherwise.
     */
    private boolean pingConnectionsFlag = false;
    private boolean poolConnectionsFlag = true;
    /**
     * All three time limits default to 0, meaning no limit.
     */
    private long webadeMaxConnectionCheckoutTime = 0;
    private long webadeMaxConnectionIdleTime = 0;
    private long webadeMaxConnectionWaitTime = 0;
    /**
     * The default names WebADEDatabaseDatastore, the SQL-backed datastore in this same package.
     */
    private String webadeDatastoreImplementation = "ca.bc.gov.webade.WebADEDatabaseDatastore";

    public String getWebadeEnvironment() {
        return webadeEnvironment;
    }

    public void setWebadeEnvironment(String webadeEnvironment) {
        this.webadeEnvironment = webadeEnvironment;
    }

    public String getWebadeJdbcUrl() {
        return webadeJdbcUrl;
    }

    public void setWebadeJdbcUrl(String webadeJdbcUrl) {
        this.webadeJdbcUrl = webadeJdbcUrl;
    }

    public String getWebadeUserid() {
        return webadeUserid;
    }

    public void setWebadeUserid(String webadeUserid) {
        this.webadeUserid = webadeUserid;
    }

    public String getWebadePassword() {
        return webadePassword;
    }

    public void setWebadePassword(String webadePassword) {
        this.webadePassword = webadePassword;
    }

    public int getWebadeMinConnections() {
        return webadeMinConnections;
    }

    public void setWebadeMinConnections(int webadeMinConnections) {
        this.webadeMinConnections = webadeMinConnections;
    }

    public int getWebadeMaxConnections() {
        return webadeMaxConnections;
    }

    public void setWebadeMaxConnections(int webadeMaxConnections) {
        this.webadeMaxConnections = webadeMaxConnections;
    }

    /**
     * @return the minutes between checks of the WebADE pool; 0 for no monitor.
     */
    public long getMonitorSleepTime() {
        return monitorSleepTime;
    }

    public void setMonitorSleepTime(long monitorSleepTime) {
        this.monitorSleepTime = monitorSleepTime;
    }

    public boolean isPingConnectionsFlag() {
        return pingConnectionsFlag;
    }

    public void setPingConnectionsFlag(boolean pingConnectionsFlag) {
        this.pingConnectionsFlag = pingConnectionsFlag;
    }

    public boolean isPoolConnectionsFlag() {
        return poolConnectionsFlag;
    }

    public void setPoolConnectionsFlag(boolean poolConnectionsFlag) {
        this.poolConnectionsFlag = poolConnectionsFlag;
    }

    public long getWebadeMaxConnectionCheckoutTime() {
        return webadeMaxConnectionCheckoutTime;
    }

    public void setWebadeMaxConnectionCheckoutTime(long webadeMaxConnectionCheckoutTime) {
        this.webadeMaxConnectionCheckoutTime = webadeMaxConnectionCheckoutTime;
    }

    public long getWebadeMaxConnectionIdleTime() {
        return webadeMaxConnectionIdleTime;
    }

    public void setWebadeMaxConnectionIdleTime(long webadeMaxConnectionIdleTime) {
        this.webadeMaxConnectionIdleTime = webadeMaxConnectionIdleTime;
    }

    public long getWebadeMaxConnectionWaitTime() {
        return webadeMaxConnectionWaitTime;
    }

    public void setWebadeMaxConnectionWaitTime(long webadeMaxConnectionWaitTime) {
        this.webadeMaxConnectionWaitTime = webadeMaxConnectionWaitTime;
    }

    /**
     * @return the WebADEDatastore class to use when the preferences name none.
     */
    public String getWebadeDatastoreImplementation() {
        return webadeDatastoreImplementation;
    }

    /**
     * The name is stored only as text; nothing in this class checks that it names a loadable
     * WebADEDatastore.
     */
    public void setWebadeDatastoreImplementation(String webadeDatastoreImplementation) {
        this.webadeDatastoreImplementation = webadeDatastoreImplementation;
    }

    /**
     * @return the details, password left out.
     */
    public String toString() {
        // A null field prints as the text null, since StringBuffer.append writes a null String
        // that way. The password is the only field never appended, so the result can go to a log.
        return new StringBuffer("WebADEConnectionDetails[environment=").append(webadeEnvironment)
            .append(", url=").append(webadeJdbcUrl)
            .append(", userid=").append(webadeUserid)
            .append(", minConnections=").append(webadeMinConnections)
            .append(", maxConnections=").append(webadeMaxConnections)
            .append(", monitorSleepTime=").append(monitorSleepTime)
            .append(", pingConnections=").append(pingConnectionsFlag)
            .append(", poolConnections=").append(poolConnectionsFlag)
            .append(", maxConnectionCheckoutTime=").append(webadeMaxConnectionCheckoutTime)
            .append(", maxConnectionIdleTime=").append(webadeMaxConnectionIdleTime)
            .append(", maxConnectionWaitTime=").append(webadeMaxConnectionWaitTime)
            .append(", datastoreImplementation=").append(webadeDatastoreImplementation)
            .append("]").toString();
    }
}
