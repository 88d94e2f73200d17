package com.gartebex.persistence.xml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;
import com.xhive.error.XhiveException;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.log4j.Logger;

/**
 * Implements the factory design pattern on the X-Hive session object and is
 * accessible by the client code via session pooling. It uses apache commons
 * pool to maintain resource integrity in managing the X-Hive session objects.
 * It obtains XhiveSession object from an XHiveDataSource.
 *
 */
public class XhiveSessionFactory implements PoolableObjectFactory {

    private static final Logger LOG = Logger.getLogger(XhiveSessionFactory.class);

    private XhiveDataSource xhiveDataSource;

    private String password;
    private String username;
    private String databaseName;

    public XhiveSessionFactory() {
        super();
    }

    /**
     * Creates a connection to the X-Hive instance using the configured
     * username, password and database name. {@inheritDoc}
     *
     * @see org.apache.commons.pool.PoolableObjectFactory#makeObject()
     */
    @Override
    public XhiveSessionIf makeObject() throws Exception {
        // When the data source is a FailoverXhiveDataSource, creating a session can retry and fail
        // over.
        return xhiveDataSource.createSession(username, password, databaseName);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.apache.commons.pool.PoolableObjectFactory#destroyObject(java.lang
     * .Object) {@inheritDoc}
     */
    @Override
    public void destroyObject(Object sessionObj) {
        // Join first so that rollback works on this thread; disconnect and terminate run even if
        // rollback fails.
        XhiveSessionIf session = (XhiveSessionIf) sessionObj;
        try {
            session.join();
            if (session.isOpen()) { // rollback when session is still
                // opened.
                session.rollback();
            }
        } finally {
            try {
                // Nested finally blocks make terminate run even when disconnect throws.
                session.disconnect();
            } finally {
                session.terminate();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.apache.commons.pool.PoolableObjectFactory#activateObject(java.lang
     * .Object) {@inheritDoc}
     */
    @Override
    public void activateObject(Object sessionObj) {
        XhiveSessionIf session = (XhiveSessionIf) sessionObj;
        // Joins the session to the borrowing thread; passivateObject leaves it when the session
        // goes back to the pool.
        session.join();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.apache.commons.pool.PoolableObjectFactory#passivateObject(java.lang
     * .Object) {@inheritDoc}
     */
    @Override
    public void passivateObject(Object sessionObj) {
        XhiveSessionIf session = (XhiveSessionIf) sessionObj;
        session.leave();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.apache.commons.pool.PoolableObjectFactory#validateObject(java.lang
     * .Object) {@inheritDoc}
     */
    @Override
    public boolean validateObject(Object sessionObj) {
        LOG.debug("Validating XHive session...");
        boolean valid = true;
        XhiveSessionIf session = (XhiveSessionIf) sessionObj;
        // A disconnected session is invalid with no further check, so the pool drops it.
        valid = session.isConnected();
        if (!valid) {
            LOG.error("XHive session not connected!");
            return false;
        }
        try {
            // Toggling read-only mode makes a round trip that fails on a dead connection, and then
            // restores the original setting.
            boolean readOnly = session.getReadOnlyMode();
            session.setReadOnlyMode(true);
            session.setReadOnlyMode(readOnly);
        } catch (XhiveException e) {
            LOG.error("XHive session threw exception with code " + e.getErrorCode(), e);
            valid = false;
        }
        return valid;
    }

    /**
     * @param password
     *            the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @param databaseName
     *            the xhive database name to set
     */
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * @param xhiveDataSource the xhiveDataSource to set
     */
    public void setXhiveDataSource(XhiveDataSource xhiveDataSource) {
        this.xhiveDataSource = xhiveDataSource;
    }

}
