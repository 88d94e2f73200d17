package com.gartebex.persistence.jpa;

import java.util.List;

/**
 * This is a generic interface providing a set of saving/updating and read CRUD
 * (Create, Read, Update, and Delete) operations.
 *
 * @param <T>
 *            entity class type
 * @param <ID>
 *            primary key (ID) field class type
 */
public interface EntityDao<T, ID> {

    /**
     * Persist will be called unless the entity already has a primary key value,
     * in which case the merge method will be called.
     */
    public T saveOrUpdate(T entity);

    /**
     * Delete the entity identified by the given ID.
     */
    public void delete(ID id);

    /**
     * Find entity based on the entity key ID given.
     */
    public T find(ID id);

    /**
     * Get all instances of this type.
     */
    public List<T> findAll();
}
