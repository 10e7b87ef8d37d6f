/*
 * Stand-in in stubs/ for xUtils 2 (com.lidroid.xutils), which no registry serves.
 * The error handed to RequestCallBack.onFailure: an I/O error or an HTTP status >= 300.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
