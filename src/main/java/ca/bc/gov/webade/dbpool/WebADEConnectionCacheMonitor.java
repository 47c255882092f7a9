package ca.bc.gov.webade.dbpool;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The connection Cache monitor acts like a thread which pings an instance of
 * the WebADEConnectionCache object in a specified period.
 *
 */
public class WebADEConnectionCacheMonitor implements Runnable {
    private WebADEConnectionCache cache;
    private long sleepTime;
    private boolean shouldContinue = false;
    private Thread thread = null;
    private Log log = LogFactory.getLog(getClass());

    /**
     * Constructor
     *
     * @param cache     A WebADEConnection Cache object which should be pinged.
     * @param sleepTime The sleep time in minutes.
     */
    public WebADEConnectionCacheMonitor(WebADEConnectionCache cache,
            long sleepTime){
        this.cache = cache;
        this.sleepTime = sleepTime;
    }

    /**
     * This method start the monitor thread to ping the WebADEConnectionCache
     * object.
     */
    public void startMonitor() {
        this.log.debug("Start monitor called");
        // The flag is set before any thread starts, so a stopMonitor that follows can't be undone
        // by the thread; a live thread is reused, so repeated calls never start a second thread.
        this.shouldContinue = true;
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * This method stops the monitor thread from continuing.
     */
    public void stopMonitor() {
        // This reports the flag, which startMonitor sets.
        if (this.isRunning()) {
            this.log.debug("Stop monitor called");
        }
        // The flag is cleared before the interrupt, so the woken thread sees false and exits
        // instead of looping again.
        this.shouldContinue = false;
        if (this.thread != null) {
            this.thread.interrupt();
            // Dropping the reference makes the next startMonitor create a new thread.
            this.thread = null;
        }
    }

    /**
     * This method returns true or false as to whether the monitor thread is
     * running.
     *
     * @return true if the monitor is running
     */
    public boolean isRunning(){
        return this.shouldContinue;
    }


    /**
     * Run method.
     * @see java.lang.Runnable#run()
     */
    public void run() {

        this.log.debug(new StringBuffer().append(
                "Connection cache monitor in thread: ").append(Thread.
                currentThread().getName()).append(
                " starting up for pool: ").append(this.cache.getRoleName()).
                toString());

        while (this.shouldContinue) {
            try {
                // Only SQLException is absorbed; any runtime exception ends the thread.
                this.cache.checkConnectionPool();
            } catch (SQLException sqle) {
                // Catching this stops the thread from dying.
            }

            //Bail out if we are stopping.
            if (!this.shouldContinue) {
                // Checked before waiting, so a stop during the pool check does not cost a full
                // sleep.
                break;
            }

            synchronized (this) {
                try {
                    // Minutes are converted to milliseconds, so a sleepTime of 5 waits 300000 ms.
                    // A value of 0 waits until notified or interrupted, and a negative value
                    // throws and ends the thread.
                    this.wait(this.sleepTime * 60000);
                } catch (InterruptedException ie) {
                    //Catch the interrupted exception so if we don't need to stop the thread
                    //we don't die when interrupted.
                    if (!this.shouldContinue) {
                        // An interrupt while still running only cuts the wait short and starts the
                        // next check early.
                        break;
                    }
                }
            }
        }

        this.log.debug(new StringBuffer().append(
                "Connection cache monitor in thread: ").append(Thread.
                currentThread().
                getName()).append(" shutting down for pool: ").append(this.cache.
                getRoleName()).toString());
    }

}
