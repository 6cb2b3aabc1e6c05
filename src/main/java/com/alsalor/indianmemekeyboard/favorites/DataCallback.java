/*
 * Receives the result of an asynchronous read as an untyped Object, or a failure that carries no
 * detail.
 */
package com.alsalor.indianmemekeyboard.favorites;

public interface DataCallback {

    void onSuccess(Object object);
    void onFailure();
}
