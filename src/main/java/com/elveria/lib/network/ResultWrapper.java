/*
 * Holds one result value in a public, mutable field.
 */
package com.elveria.lib.network;

public class ResultWrapper<T> {
    public T value;

    public ResultWrapper(T value) {
        this.value = value;
    }
}
