package com.gartebex.persistence.xml.xhive;

import com.xhive.core.interfaces.XhiveSessionIf;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.pool.ObjectPool;
import org.apache.log4j.Logger;

/**
 * Holds at most one borrowed session at a time. setXhiveSessionPool borrows the session and begins
 * its transaction. closeSession ends the transaction and returns the session, after which
 * getSession throws.
 */
public class XhiveSessionManager {

    private static final Logger LOG = Logger.getLogger(XhiveSessionManager.class);
    /**
     * Shared by all managers and used only to tag log lines with a per-instance number, starting
     * at 0.
     */
    private static AtomicLong instanceCounter = new AtomicLong(0);

    private ObjectPool sessionPool;
    private XhiveSessionIf session;
    /**
     * Defaults to read-only. The flag takes effect only when a session is borrowed in
     * setXhiveSessionPool.
     */
    private boolean readOnly = true;
    private long instance;
    
    public XhiveSessionManager() {
        instance = instanceCounter.getAndIncrement();
    }

    /**
     * Non-zero args constructor that specifies the read/write status of
     * the session used by this class.
     * @param readOnly True if the session is read-only, false if it is
     * read-write.
     */
    public XhiveSessionManager(boolean readOnly) {
        this();
        this.readOnly = readOnly;
    }

    /**
     * Mark the current session so that its changes are rolled back when it
     * is closed.
     * @exception IllegalStateException Thrown if the session has already
     * been closed.
     */
    public void invalidateSession() throws IllegalStateException {
        getSession().setRollbackOnly();
        LOG.debug("Instance " + instance + ": " + "session invalidated");
    }

    /**
     * Close the Xhive session, calling commit() or rollback() as required,
     * and return it to the session pool.
     * @exception IllegalStateException Thrown if the session has already
     * been closed.
     */
    public void closeSession() throws IllegalStateException {
        // Fails fast with IllegalStateException on a closed manager, before any commit, rollback
        // or pool call.
        getSession();
        try {
            if (getSession().isRollbackOnly()) {
                session.rollback();
            } else {
                session.commit();
            }
        } finally {
            try {
                // The read-only mode is reset before the session goes back to the shared pool.
                session.setReadOnlyMode(false);
            } finally {
                // The nested finally blocks return the session and clear the field even if commit,
                // rollback or the mode reset throws. A pool error is only logged.
                try {
                    sessionPool.returnObject(session);                    
                } catch (Exception e) {
                    LOG.error("Error returning session to session pool!", e);
                }
                // Once cleared, a second closeSession or invalidateSession throws
                // IllegalStateException.
                session = null;
                LOG.debug("Instance " + instance + ": " + "Returned xhive session to pool");
            }
        }
    }

    /**
     * Get the XhiveSession instance held by this manager.
     * @return The <code>XhiveSessionIf</code> instance.
     * @throws IllegalStateException Thrown if the session has been closed.
     */
    public XhiveSessionIf getSession() throws IllegalStateException {
        if (session != null) {
            return session;
        } else {
            throw new IllegalStateException("Xhive session already closed!");
        }
    }
    
    /**
     * Sets the apache commons pool used to obtain and return an
     * instance of a XhiveSession, then borrows a session from it and
     * begins a transaction.
     * 
     * @param sessionPoolIn
     */
    public void setXhiveSessionPool(ObjectPool sessionPoolIn) throws Exception {	    	
    	this.sessionPool = sessionPoolIn;
        // Borrow, set the mode, then begin, so the mode is in place before the transaction starts.
        this.session = (XhiveSessionIf) sessionPool.borrowObject();
        this.session.setReadOnlyMode(readOnly);
        this.session.begin();
        LOG.debug("Instance " + instance + ": " + "Fetched xhive session from pool");
    }
}
