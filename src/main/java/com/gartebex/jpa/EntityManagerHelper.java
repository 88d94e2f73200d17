/*
 * Owns one JPA EntityManagerFactory for a named persistence unit and a single EntityManager
 * created from it. startUp must run, directly or through the named constructor, before
 * getEntityManager returns anything but null, and shutDown closes both.
 */
package com.gartebex.jpa;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.log4j.Logger;

/**
 * This directly instantiable POJO can be used in a web-app
 */
public class EntityManagerHelper {

    private static final Logger LOG = Logger.getLogger(EntityManagerHelper.class);

    EntityManagerFactory entityManagerFactory;
    EntityManager entityManager;

    public EntityManagerHelper() {
    }

    public EntityManagerHelper(String persistenceUnitName) {
        startUp(persistenceUnitName);
    }

    public void startUp(String persistenceUnitName) {
        LOG.info("Entity manager helper start-up started");
        entityManagerFactory = Persistence.createEntityManagerFactory(persistenceUnitName);
        if (entityManagerFactory == null) {
            // Only an error is logged here, so entityManager stays null.
            LOG.error("Unable to initialise entity manager factory");
        } else {
            entityManager = entityManagerFactory.createEntityManager();
        }
        LOG.info("Entity manager helper start-up completed");
    }

    public void shutDown() {
        LOG.info("Entity manager helper shut-down started");
        // The null and isOpen checks let shutDown run twice, or after a failed startUp, without
        // closing a closed resource.
        if (entityManager != null && entityManager.isOpen()) {
            entityManager.close();
        }
        if (entityManagerFactory != null && entityManagerFactory.isOpen()) {
            entityManagerFactory.close();
        }
        LOG.info("Entity manager helper shut-down completed");
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public void resetEntityManager() {
        // Replaces the manager and drops the old persistence context; a completed startUp is
        // needed, since both fields are dereferenced.
        entityManager.close();
        entityManager = entityManagerFactory.createEntityManager();
    }

}
