/*
 * Stand-in in stubs/ for xUtils 2 (com.lidroid.xutils), which no registry serves.
 * Carries the body of a successful answer; the app reads only the public field result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
