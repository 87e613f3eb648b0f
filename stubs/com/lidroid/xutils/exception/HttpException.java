// Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: HTTP error.
package com.lidroid.xutils.exception;

/**
 * This stub has no exception-code constructor or getter, unlike xUtils.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
