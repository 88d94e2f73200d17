package com.gartebex.openurl;

/**
 * Interface marker for an openURL ReferringEntity
 */
public interface ReferringEntity {

}
