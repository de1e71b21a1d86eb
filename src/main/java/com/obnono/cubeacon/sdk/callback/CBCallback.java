/*
 * Callback that hands back an exception together with a list of results.
 */
package com.obnono.cubeacon.sdk.callback;

import java.util.List;

public interface CBCallback<T> {
  void done(Exception e, List<T> results);
}
