package com.obnono.cubeacon.sdk;

class Preconditions {

  /**
   * Returns the reference unchanged, or throws NullPointerException with the given message when it
   * is null.
   */
  static <T> T checkNotNull(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }
}
