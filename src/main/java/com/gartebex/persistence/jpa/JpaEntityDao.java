/*
 * Abstract DAO base that adds key lookup and JPQL or native SQL queries over an inherited entity
 * manager, each returning raw, untyped results.
 */
package com.gartebex.persistence.jpa;

import java.util.List;

/**
 * Base class for all DAO objects.
 */
public abstract class JpaEntityDao extends JpaDao {

    @Override
    public void flush() {
        entityManager.flush();
    }

    /**
     * Takes the id before the class, the reverse of the entity manager's find call it forwards to.
     */
    public Object find(Integer id, Class entityClass) {
        return getEntityManager().find(entityClass, id);
    }

    public List findByQuery(String jpaQuery) {
        return entityManager.createQuery(jpaQuery).getResultList();
    }

    public List findByNativeSQLQuery(String sql, Class returnedClass) {
        return entityManager.createNativeQuery(sql, returnedClass).getResultList();
    }

    public List findByNativeSQLQuery(String sql, String resultSetMapping) {
        return entityManager.createNativeQuery(sql, resultSetMapping).getResultList();
    }

}
