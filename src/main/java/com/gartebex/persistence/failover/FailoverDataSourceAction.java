package com.gartebex.persistence.failover;

/**
 * Represents an action which can be performed with an object from a
 * <code>FailoverDataSourceProvider</code>. The failover provider will manage
 * what happens in the event of a failure and potentially 'failover' to a
 * different data source depending on the error.
 *
 * A <code>FailoverDataSourceAction</code> should be thread safe and
 * re-entrant, as the same action could be acting on different data source
 * instances from multiple threads simultaneously or from recursive retries.
 *
 * The return type <code>V</code> for this action will be returned
 * from
 * <code>FailoverDataSourceProvider#retryActionWithDataSource(FailoverDataSourceAction)</code>
 * once a successful execution is performed.
 *
 * If an exception is caught of the types specified by
 * {@link FailoverDataSourceInvalidException} or
 * {@link FailoverDataSourceUnrecoverableException} then the appropriate action
 * will be taken by the <code>FailoverDataSourceProvider</code>.
 *
 * @param <T>
 *            Typically the type of data source, but could be the connection or
 *            whatever the smallest 'unit of work' is for the failover behaviour
 *            in question.
 * @param <V>
 *            Return type for the data source action
 */
public interface FailoverDataSourceAction<T, V> {
    /**
     * Throw FailoverDataSourceInvalidException to retry on the same source, or
     * FailoverDataSourceUnrecoverableException to move to the next one; any other exception
     * reaches the caller unchanged.
     */
    V doDataSourceAction(T source) throws FailoverDataSourceInvalidException, Exception;
}
