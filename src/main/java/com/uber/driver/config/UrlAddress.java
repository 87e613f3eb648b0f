/*
 * Constant holder used when building URLs.
 */
package com.uber.driver.config;

public class UrlAddress {
    /** Marker in a menu URL that the request parameters replace. */
    public static final String PARAMS_REG = "{params}";
}
