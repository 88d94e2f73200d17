package com.gartebex.persistence.jpa;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Base of the JPA DAOs: holds the entity manager handed in by the caller.
 */
public abstract class JpaDao {

    protected EntityManager entityManager;

    /**
     * The container injects the persistence context here; tests can call the setter directly.
     */
    @PersistenceContext
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public void flush() {
        // Throws NullPointerException if no entity manager has been set.
        getEntityManager().flush();
    }
}
