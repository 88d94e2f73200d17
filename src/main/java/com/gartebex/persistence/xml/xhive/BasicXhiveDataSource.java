package com.gartebex.persistence.xml.xhive;

import com.gartebex.persistence.failover.Closeable;
import com.gartebex.persistence.failover.Initialisable;
import com.xhive.XhiveDriverFactory;
import com.xhive.core.interfaces.XhiveDriverIf;
import com.xhive.core.interfaces.XhiveSessionIf;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * <p>
 * Factory for obtaining XhiveSession objects. Handles the initialisation of the
 * Xhive Driver using the given data source location and creates sessions from
 * this driver.
 * </p>
 *
 *
 */
public class BasicXhiveDataSource implements XhiveDataSource, Initialisable, Closeable {

    private static final Logger LOG = Logger.getLogger(BasicXhiveDataSource.class);

    private XhiveDriverIf xhiveDriver;

    private String location;
    private int cachePages;
    private int timeout;

    private String applicationName;
    private AtomicInteger sessionCount;

    /**
     * <p>
     * Constructs a XhiveDataSource Bean using the given informaion to construct
     * an XhiveDriver
     * </p>
     *
     * @param location
     * @param cachePages
     * @param timeout
     */
    public BasicXhiveDataSource(String location, int cachePages, int timeout) {
        this.location = location;
        this.cachePages = cachePages;
        this.timeout = timeout;
        // Stays null until initialise(); createSession and getStatistics before then fail with a
        // null dereference.
        xhiveDriver = null; // obtained in initialise().
        applicationName = null;
        sessionCount = new AtomicInteger();
    }

    /**
     * Synchronized and idempotent, so the driver is fetched once and init runs only while it is
     * not yet initialised.
     */
    @Override
    public synchronized void initialise() {
        // get the instance of the connector using location as the key
        if (xhiveDriver == null) {
            if (location == null) {
                throw new IllegalArgumentException(
                        "Null location passed: a location is required to " + "initialise the X-Hive data source");
            }
            // The driver comes from the factory keyed by location, so sources with the same
            // location may share one driver.
            xhiveDriver = XhiveDriverFactory.getDriver(location);
        }

        // ensure the driver is initialized.
        if (!xhiveDriver.isInitialized()) {
            LOG.info("XML Store data source (" + location + ") starting up");
            // The timeout has to be set before init, as init uses the current driver settings.
            xhiveDriver.setConnectionTimeout(timeout);
            xhiveDriver.init(cachePages);
        }
    }

    @Override
    public XhiveSessionIf createSession(String username, String password, String databaseName) {

        XhiveSessionIf session = xhiveDriver.createSession();

        if (session != null) {
            try {
                session.connect(username, password, databaseName);
            } catch (RuntimeException e) {
                session.terminate(); // the session is not handed out, so release it here
                throw e;
            }
            // The counter only advances when a name is set. For example, with the name "app" the
            // sessions are named app-1, app-2 and so on.
            if (applicationName != null) {
                session.setSessionName(applicationName + "-" + sessionCount.incrementAndGet());
            }
        }

        return session;
    }

    @Override
    public void close() {
        // Safe to call before initialise or more than once; only an initialised driver is closed.
        if (xhiveDriver != null && xhiveDriver.isInitialized()) {
            LOG.info("XML Store data source (" + location + ") closing down");
            xhiveDriver.close();
        }
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public Map<String, Number> getStatistics() {
        return xhiveDriver.getStatistics();
    }

    public int getCachePages() {
        return cachePages;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String getLocation() {
        return location;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public int getSessionCount() {
        return sessionCount.get();
    }
}
