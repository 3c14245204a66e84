/*
 * Stand-in for VgoCallbackListener of the Vgo push SDK (com.sohu.vgo): receives the SDK's results;
 * statusCode 0 means success.
 */
package com.sohu.vgo;

public interface VgoCallbackListener<T> {

    void callback(int statusCode, T result);
}
