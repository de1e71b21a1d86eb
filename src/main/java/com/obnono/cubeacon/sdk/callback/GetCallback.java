/*
 * Callback that hands back an exception together with a single result object.
 */
package com.obnono.cubeacon.sdk.callback;

public interface GetCallback<T> {
  void done(Exception e, T object);
}
