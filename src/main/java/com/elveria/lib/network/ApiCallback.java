/*
 * Receives a request's outcome; both handlers do nothing unless overridden.
 */
package com.elveria.lib.network;

public abstract class ApiCallback<T> {
    public void onSuccess(ResultWrapper<T> value) {

    }

    public void onError(String[] errors, Throwable err) {

    }
}
