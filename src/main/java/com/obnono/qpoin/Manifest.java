/*
 * Holds a custom permission name string as a public constant.
 */
package com.obnono.qpoin;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.obnono.qpoin.permission.C2D_MESSAGE";
  }
}
