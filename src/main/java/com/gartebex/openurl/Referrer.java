package com.gartebex.openurl;

/**
 * Interface marker for an openURL Referrer
 */
public interface Referrer {

}
