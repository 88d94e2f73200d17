/*
 * Contract for beans exposing a settable Integer identifier.
 */
package com.gartebex.persistence.jpa;

public interface UniqueIdBean {
    public Integer getId();

    public void setId(Integer id);
}
