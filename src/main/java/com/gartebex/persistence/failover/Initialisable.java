package com.gartebex.persistence.failover;

/**
 * An interface which allows a {@link FailoverDataSourceProvider} to initialise
 * any data sources needed before use.
 * 
 * Data sources which do not need initialisation do not need to implement this
 * interface.
 */
public interface Initialisable {
    /**
     * May be called again after a switch back to this source, so it should cope with repeated
     * calls.
     */
    public void initialise();
}
