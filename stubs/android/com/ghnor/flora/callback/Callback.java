/*
 * Stand-in for the Flora image compression library's callback (not served by any registry):
 * receives the result of a compression on the main thread.
 */
package com.ghnor.flora.callback;

public interface Callback<T> {
    void callback(T t);
}
