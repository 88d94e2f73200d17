package com.gartebex.openurl;

/**
 * Interface marker for an openURL Referent
 */
public interface Referent {

}
