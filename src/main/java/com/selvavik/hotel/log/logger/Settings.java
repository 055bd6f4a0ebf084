/*
 * Holds the options that LoggerPrinter reads on every entry: how many caller lines to print, how
 * many extra frames to skip, the level, and the LogTool that receives the output.
 */
package com.selvavik.hotel.log.logger;

import android.util.Log;

/**
 * How the logger prints: how many calling methods it names, how many stack frames it skips
 * before them, the level, and where lines go.
 */
public final class Settings {

  /**
   * By default the header names one calling method.
   */
  private int methodCount = 1;
  private int methodOffset = 0;
  /**
   * FULL by default. LoggerPrinter suppresses output only at NONE.
   */
  private LogLevel logLevel = LogLevel.FULL;
  /**
   * Sends output to android.util.Log unless replaced.
   */
  private LogTool logTool = new AndroidLogTool();

  public int getMethodCount() {
    return methodCount;
  }

  /**
   * Skips this many more stack frames when naming the caller, for calls that go through a
   * wrapper such as Debug.
   */
  public Settings methodOffset(int offset) {
    // Returns this so the call chains, e.g. Logger.init().methodOffset(1).
    this.methodOffset = offset;
    return this;
  }

  public int getMethodOffset() {
    return methodOffset;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }

  public LogTool getLogTool() {
    return logTool;
  }

  /** Writes to android.util.Log. */
  static final class AndroidLogTool implements LogTool {
    @Override public void d(String tag, String msg) {
      Log.d(tag, msg);
    }

    @Override public void e(String tag, String msg) {
      Log.e(tag, msg);
    }

    @Override public void i(String tag, String msg) {
      Log.i(tag, msg);
    }

    @Override public void v(String tag, String msg) {
      Log.v(tag, msg);
    }

    @Override public void w(String tag, String msg) {
      Log.w(tag, msg);
    }

    @Override public void wtf(String tag, String msg) {
      Log.wtf(tag, msg);
    }
  }
}
