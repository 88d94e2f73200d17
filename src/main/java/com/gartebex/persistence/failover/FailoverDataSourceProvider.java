package com.gartebex.persistence.failover;

import com.gartebex.email.AdminEmailer;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Provides a mechanism that will 'failover' to a different data source under
 * appropriate circumstances. This should allow for almost completely seamless
 * failover between data sources providing the same functionality but served
 * from different locations (configured and supplied with this provider by
 * dependency injection.)
 * 
 * Actions should be performed with data sources using this provider, so that it
 * can manage the retry functionality and switching of data sources.
 * 
 * In order to facilitate action (closing/initalising) on the data sources when
 * first used or when no longer used, this provider makes use of the
 * <code>Closeable</code> and <code>Initialisable</code> interfaces. If a data
 * source is Initialisable, {@link #initialise()} should be called before any
 * actions are attempted. Closeable data sources are closed when they are
 * switched away from via {@link #setDataSourceInUse(int)}.
 * 
 * All data sources list <b>must</b> be congruent in terms of functionality, so
 * that swapping between data sources will not cause an application to break.
 * 
 * If exceptions are thrown from a data source action which are of type
 * <code>FailoverDataSourceInvalidException</code>, then the same action will be
 * retried until either it succeeds or no further retries are possible within
 * the configuration of this failover provider.
 * 
 * If, however, the exception thrown is of the type
 * <code>FailoverDataSourceUnrecoverableException</code>, then this provider
 * will switch over to the next data source in the list of available data
 * sources. If there are no more available data sources, it will log the
 * failure and throw an exception.
 * 
 * 
 * @param <T>
 *            The type of data sources this failover mechanism provides access
 *            to.
 */
public class FailoverDataSourceProvider<T> {

    private static final Logger LOG = Logger.getLogger(FailoverDataSourceProvider.class);

    private List<T> dataSourceList;

    private int dataSourceInUse;
    private long switchDelayTimeMillis;

    private long retryDelayMillis;
    private int numberOfRetries;

    private long lastSwitchTimeMillis;

    private AdminEmailer emailer;

    /**
     * The list is also the lock for switching, so callers should not swap or share it unguarded.
     */
    public FailoverDataSourceProvider(List<T> dataSourceList) {
        super();
        this.dataSourceList = dataSourceList;

        dataSourceInUse = 0;

        // With lastSwitchTimeMillis at 0, the first switch always passes the delay check.
        switchDelayTimeMillis = 2000;
        // allow switching to a new data source right away the first time:
        lastSwitchTimeMillis = 0;

        retryDelayMillis = 200;
        // With these defaults a failing source costs about 5 x 200 ms before a switch is tried.
        numberOfRetries = 5;
    }

    /**
     * Runs through the retry mechanism, so a failing first source can already cause a switch here.
     */
    public void initialise() throws Exception {
        initialiseCurrentDataSource();
    }

    /**
     * Attempts execution of the specified action on the current data source in
     * use by this provider. If the action fails due to a recoverable exception
     * (<code>FailoverDataSourceInvalidException</code>), the action will be
     * retried repeatedly on the same data source until either a successful
     * execution occurs, or the specified number of retries has been performed.
     * 
     * In the event of retries exhaustion, the next data source in the list is
     * loaded, initialised and used; the action is performed again. This occurs
     * repeatedly until all data sources are exhausted, and an exception is
     * thrown. If a successful execution of the action is performed, the value
     * is returned to the caller.
     * 
     * Retries and switching are managed automatically depending on the
     * expections returned, for details see the documentation for the
     * <code>FailoverDataSourceAction</code> and exception classes
     * <code>FailoverDataSourceInvalidException</code> and
     * <code>FailoverDataSourceUnrecoverableException</code>.
     * 
     * @param dataSourceAction
     *            an action to performed with a data source object, failover
     *            provider handles errors.
     * @return result of the <code>FailoverDataSourceAction</code>
     * @throws Exception
     *             any other exceptions returned from the given
     *             <code>FailoverDataSourceAction</code> will be thrown.
     */
    public <V> V retryActionWithDataSource(FailoverDataSourceAction<T, V> dataSourceAction) throws Exception {
        V returnValue = null;
        int retries = 0;
        boolean success = false;

        // numberOfRetries counts the tries; zero or below still tries the action once.
        while (retries < Math.max(numberOfRetries, 1)) {

            try {
                returnValue = dataSourceAction.doDataSourceAction(getDataSource());
                success = true;
                break; // successful execution
            } catch (FailoverDataSourceInvalidException e) {
                LOG.warn("Data source action failed - pausing then retrying", e);
                Thread.sleep(retryDelayMillis); // wait very very briefly
                // before attempting recovery actions.
                retries++;
                // and we try again
            } catch (FailoverDataSourceUnrecoverableException e) {
                // Leaves the retry loop early, so the unrecoverable source is never retried.
                success = false;
                break; // switch to next data source.
            }
        }

        if (!success) {
            // If the last switch happened within switchDelayTimeMillis, no switch occurs and the
            // recursion retries the same source with a fresh retry count.
            switchDataSource();
            Thread.sleep(retryDelayMillis); // ditto

            // Each level of recursion starts a new retry budget; recursion ends on success or when
            // the exhausted exception is thrown.
            returnValue = retryActionWithDataSource(dataSourceAction); // possibly
                                                                       // throws
                                                                       // exception;
                                                                       // otherwise,
                                                                       // it
                                                                       // returns.
        }

        return returnValue;
    }

    private T getDataSource() {
        synchronized (dataSourceList) {
            // An index at or beyond the list end means every source has been tried.
            if (dataSourceInUse < dataSourceList.size()) {
                return dataSourceList.get(dataSourceInUse);
            } else {
                throwExhaustedException();
                // Never reached; only there to satisfy the compiler.
                return null;
            }
        }
    }

    private void switchDataSource() throws FailoverDataSourceListExhaustedException, Exception {
        synchronized (dataSourceList) {
            long timeSinceLastSwitch = System.currentTimeMillis() - lastSwitchTimeMillis;
            // Concurrent failures inside the delay window cause a single switch, not one per
            // thread, so a source is not skipped.
            if (timeSinceLastSwitch > switchDelayTimeMillis) {

                // The old source is not closed here, unlike in setDataSourceInUse.
                dataSourceInUse++;
                lastSwitchTimeMillis = System.currentTimeMillis();
                if (dataSourceList.size() > dataSourceInUse) {
                    String bigMessage = bigMessage("SWITCHING TO FAILOVER DATA SOURCE " + dataSourceInUse);
                    LOG.error(bigMessage);
                    if (emailer != null) {
                        emailer.emailAdmin("DATA SOURCE FAILED OVER", bigMessage);
                    }
                    // Recurses back into retryActionWithDataSource, so an initialise failure may
                    // itself switch onward.
                    initialiseCurrentDataSource();
                } else {
                    LOG.fatal(bigMessage("NO MORE AVAILABLE DATA SOURCES - FAILOVER FAILED"));
                    throwExhaustedException();
                }
            } else {
                LOG.warn("Data source switch requested " + "but happened very recently, no switch performed "
                        + "at this time.");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void initialiseCurrentDataSource() throws Exception {
        retryActionWithDataSource(new FailoverDataSourceAction<T, Object>() {
            @Override
            public Object doDataSourceAction(T dataSource) throws FailoverDataSourceInvalidException {
                // Non-Initialisable sources pass straight through and count as a success.
                if (dataSource instanceof Initialisable) {
                    try {
                        LOG.info("Initialising data source");
                        ((Initialisable) dataSource).initialise();
                    } catch (RuntimeException e) { // could be anything...
                        // Any runtime failure while initialising is treated as recoverable, so it
                        // is retried and may trigger a switch.
                        throw new FailoverDataSourceInvalidException(e);
                    }
                }
                return null;
            }
        });
    }

    private void closeDataSource(int oldDataSource) {
        // Callers must pass an index inside the list.
        T dataSource = dataSourceList.get(oldDataSource);
        if (dataSource instanceof Closeable) {
            try {
                ((Closeable) dataSource).close();
            } catch (Exception e) {
                LOG.error("Exception thrown while closing data source", e);
            }
        }
    }

    private void throwExhaustedException() throws FailoverDataSourceListExhaustedException {
        throw new FailoverDataSourceListExhaustedException("No more available data sources, failover failed.");
    }

    private String bigMessage(String message) {
        return "\n\n\n*********************************************\n" + "  " + message
                + "\n*********************************************\n\n\n";
    }

    public int getDataSourceInUse() {
        synchronized (dataSourceList) {
            return dataSourceInUse;
        }
    }

    public int getNumberOfDataSources() {
        return dataSourceList.size();
    }

    public List<T> getDataSourceList() {
        return dataSourceList;
    }

    /**
     * Explicitly sets the data source in use, initialising the new data source
     * once the switch has been performed.
     * 
     * @param dataSourceToSwitchTo
     * @throws Exception
     */
    public void setDataSourceInUse(int dataSourceToSwitchTo) throws Exception {
        synchronized (dataSourceList) {
            // Setting the current index again does nothing, so nothing is reinitialised.
            if (dataSourceToSwitchTo != dataSourceInUse) {
                int oldDataSource = dataSourceInUse;
                LOG.info("Switching from data source " + oldDataSource + " to " + dataSourceToSwitchTo);
                dataSourceInUse = dataSourceToSwitchTo;
                // The new source is initialised before the old one is closed, so the old one stays
                // usable if initialising fails.
                initialiseCurrentDataSource();
                // close old data source if it is not same as new data source
                if (oldDataSource < dataSourceList.size()
                        && dataSourceList.get(oldDataSource) != dataSourceList.get(dataSourceInUse)) {
                    LOG.info("Closing data source " + oldDataSource);
                    closeDataSource(oldDataSource);
                }
            }
        }
    }

    public void setRetryDelayMillis(long retryDelayMillis) {
        this.retryDelayMillis = retryDelayMillis;
    }

    public void setNumberOfRetries(int numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
    }

    public void setSwitchDelayTimeMillis(long switchDelayTimeMillis) {
        this.switchDelayTimeMillis = switchDelayTimeMillis;
    }

    public void setEmailer(AdminEmailer emailer) {
        this.emailer = emailer;
    }
}
