/*
 * Logging entry points with empty bodies, so every call here discards its tag and message.
 */
package com.lorbetor.xiyangjing.util;

public class LogUtils {

  public static void debug(String tag, String msg) {
  }

  public static void error(String tag, String msg) {
  }
}
