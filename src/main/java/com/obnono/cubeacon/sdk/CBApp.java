package com.obnono.cubeacon.sdk;

/**
 * The SDK's shared instance. The record classes fetch it before reading a Parse row; it holds no
 * state, as nothing in the SDK reads any from it.
 */
public class CBApp {

  private CBApp() {
  }

  private static class Singleton {

    static final CBApp INSTANCE = new CBApp();

  }

  public static CBApp getInstance() {
    return Singleton.INSTANCE;
  }
}
