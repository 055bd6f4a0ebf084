package com.selvavik.hotel.log.logger;

/**
 * Logging interface used by the logger.
 */
public interface Printer {

  /**
   * It is used to provide a default configuration for the logger.
   *
   * @param tag shown in the log
   * @return {@link Settings} for further configuration
   */
  Settings init(String tag);

  /** @return the current {@link Settings} used in the Logger */
  Settings getSettings();

  /**
   * Takes a tag and a depth for a following log call. It returns a Printer, so the call can be
   * chained, as in t(tag, 2).d(msg).
   */
  Printer t(String tag,int depth);

  /** Log a verbose message with optional format args. */
  void v(String message, Object... args);

  /** Log a debug message with optional format args. */
  void d(String message, Object... args);

  /** Log an info message with optional format args. */
  void i(String message, Object... args);

  /** Log a warning message with optional format args. */
  void w(String message, Object... args);

  /** Log an error message with optional format args. */
  void e(String message, Object... args);

  /** Log an assert message with optional format args. */
  void wtf(String message, Object... args);

  /** Log an error message with optional format args. */
  void e(Throwable throwable, String message, Object... args);

  /** Formats the given json content and print it */
  void json(String json);

  /** Formats the given xml content and print it */
  void xml(String xml);

  /** Clears log queue*/
  void clear();
}
