/*
 * Declares a tag-and-message logging contract with one method per severity, from debug through
 * wtf.
 */
package com.selvavik.hotel.log.logger;

public interface LogTool {
  void d(String tag, String msg);

  void e(String tag, String msg);

  void i(String tag, String msg);

  void v(String tag, String msg);

  void w(String tag, String msg);

  void wtf(String tag, String msg);
}
