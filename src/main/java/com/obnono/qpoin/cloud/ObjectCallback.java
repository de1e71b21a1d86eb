/*
 * Pairs an exception with a result for the blocking cloud calls. The producers shown set exactly
 * one of them, so callers check getException before using getResult.
 */
package com.obnono.qpoin.cloud;

public class ObjectCallback<T> {

    private Exception exception;
    private T result;

    private ObjectCallback(Exception exception, T result) {
        this.exception = exception;
        this.result = result;
    }

    public static <T> ObjectCallback<T> newInstance(Exception exception, T result) {
        return new ObjectCallback<>(exception, result);
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        return result;
    }
}
