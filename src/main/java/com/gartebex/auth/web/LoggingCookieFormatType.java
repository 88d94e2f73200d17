/*
 * Enumerates two cookie format choices, primary_org and multiple_org. No behaviour is attached to
 * either value.
 */
package com.gartebex.auth.web;

public enum LoggingCookieFormatType {

    primary_org, multiple_org

}
