/*
 * Delivers an asynchronous outcome: an exception on failure, otherwise the result.
 */
package com.obnono.qpoin.callback;

public interface CloudCallback<T> {
    public void done(Exception e, T result);
}
