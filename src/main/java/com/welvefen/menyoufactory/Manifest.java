/*
 * Gathers the app-specific permission names used by the push components as string constants, each
 * prefixed with the app package so that the names are unique to this app.
 */
package com.welvefen.menyoufactory;

public final class Manifest {
  /**
   * The nested class named permission lets code refer to names such as
   * Manifest.permission.RECEIVE_MSG.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welvefen.menyoufactory.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.welvefen.menyoufactory.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.welvefen.menyoufactory.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.welvefen.menyoufactory.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.welvefen.menyoufactory.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.welvefen.menyoufactory.permission.PUSH_WRITE_PROVIDER";
    public static final String RECEIVE_MSG = "com.welvefen.menyoufactory.permission.RECEIVE_MSG";
  }
}
