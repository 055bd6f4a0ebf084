/*
 * A static front to one shared LoggerPrinter. Messages pass through, and t() sets a tag for the
 * next call on the current thread.
 */
package com.selvavik.hotel.log.logger;

/**
 * Static entry to the app's logger.
 */
public final class Logger {

  private static final Printer printer = new LoggerPrinter();
  private static final String DEFAULT_TAG = "Hotel";

  private Logger() {
  }

  /** Resets the settings under the default tag; the result is for further configuration. */
  public static Settings init() {
    // Replaces the printer's Settings object, so changes made to a Settings taken earlier no
    // longer take effect.
    return printer.init(DEFAULT_TAG);
  }

  /** Uses another tag for the next call only, e.g. Logger.t("Caller").d(msg). */
  public static Printer t(String tag) {
    // Keeps the configured number of caller lines.
    return printer.t(tag, printer.getSettings().getMethodCount());
  }

  public static void d(String message, Object... args) {
    printer.d(message, args);
  }

  public static void e(String message, Object... args) {
    printer.e(message, args);
  }

  public static void json(String json) {
    // Pretty-prints a JSON object or array at debug level.
    printer.json(json);
  }
}
