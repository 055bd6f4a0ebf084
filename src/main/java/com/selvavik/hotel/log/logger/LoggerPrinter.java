/*
 * Formats a message, puts the names of its calling methods in front of it, and writes the result
 * in 4000-character chunks through the LogTool held in Settings. Any level, JSON or XML call ends
 * in logText. logText reads and clears the thread-local tag and depth that t() stored, so they
 * affect only the next entry on that thread. Settings, replaced by init, supplies the level, the
 * caller count, the frame offset and the output. logText is synchronized, so the chunks of one
 * entry are written without another entry from this printer in between.
 */
package com.selvavik.hotel.log.logger;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The Printer behind Logger: one log entry per call, headed by the calling method, split into
 * chunks that fit a log line.
 */
final class LoggerPrinter implements Printer {

  private static final String DEFAULT_TAG = "Hotel";
  /** Android drops what goes past about 4000 bytes of one entry. */
  private static final int CHUNK_SIZE = 4000;
  private static final int JSON_INDENT = 2;
  /** Frames of the logger itself at the top of the stack when the caller is looked up. */
  private static final int MIN_STACK_OFFSET = 3;

  /**
   * The same priority numbers as android.util.Log's level constants.
   */
  private static final int DEBUG = 3;
  private static final int ERROR = 6;
  private static final int ASSERT = 7;
  private static final int INFO = 4;
  private static final int VERBOSE = 2;
  private static final int WARN = 5;

  /**
   * The tag used whenever t() has not set one for the call; init replaces it.
   */
  private String tag = DEFAULT_TAG;
  /**
   * Per thread, so a t() call on one thread never changes the tag or depth of another thread's
   * entry.
   */
  private final ThreadLocal<String> localTag = new ThreadLocal<String>();
  private final ThreadLocal<Integer> localMethodCount = new ThreadLocal<Integer>();
  private Settings settings = new Settings();

  @Override public Settings init(String tag) {
    this.tag = tag;
    // Every init starts again from default settings.
    this.settings = new Settings();
    return settings;
  }

  @Override public Settings getSettings() {
    return settings;
  }

  @Override public Printer t(String tag, int depth) {
    // A null tag leaves the default in force, but the depth is still set.
    if (tag != null) {
      localTag.set(tag);
    }
    localMethodCount.set(depth);
    return this;
  }

  @Override public void v(String message, Object... args) {
    log(VERBOSE, message, args);
  }

  @Override public void d(String message, Object... args) {
    log(DEBUG, message, args);
  }

  @Override public void i(String message, Object... args) {
    log(INFO, message, args);
  }

  @Override public void w(String message, Object... args) {
    log(WARN, message, args);
  }

  @Override public void e(String message, Object... args) {
    e((Throwable) null, message, args);
  }

  @Override public void e(Throwable throwable, String message, Object... args) {
    String text = format(message, args);
    if (throwable != null) {
      // A throwable's stack trace follows the message after " : ", or stands alone when there is
      // no message. With neither, a fixed notice is logged.
      text = (text == null ? "" : text + " : ") + Log.getStackTraceString(throwable);
    }
    logText(ERROR, text == null ? "No message/exception is set" : text);
  }

  @Override public void wtf(String message, Object... args) {
    log(ASSERT, message, args);
  }

  @Override public void json(String json) {
    if (TextUtils.isEmpty(json)) {
      d("Empty/Null json content");
      return;
    }
    try {
      String trimmed = json.trim();
      // Only text starting with "{" or "[" after trimming is parsed. It is re-indented by two
      // spaces and logged at debug level.
      if (trimmed.startsWith("{")) {
        logText(DEBUG, new JSONObject(trimmed).toString(JSON_INDENT));
        return;
      }
      if (trimmed.startsWith("[")) {
        logText(DEBUG, new JSONArray(trimmed).toString(JSON_INDENT));
        return;
      }
      e("Invalid Json");
    } catch (JSONException e) {
      // The ternary covers only the else branch, so the raw JSON is appended only when the
      // exception has a cause. Called without arguments, format leaves any '%' in the text alone.
      e(e.getCause() == null ? e.getMessage() : e.getCause().getMessage() + "\n" + json);
    }
  }

  @Override public void xml(String xml) {
    if (TextUtils.isEmpty(xml)) {
      d("Empty/Null xml content");
      return;
    }
    try {
      Source xmlInput = new StreamSource(new StringReader(xml));
      StreamResult xmlOutput = new StreamResult(new StringWriter());
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Sets an indent of two spaces through the Apache processor's output property.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      transformer.transform(xmlInput, xmlOutput);
      // Starts a new line after the first '>' of the transformed text.
      logText(DEBUG, xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
    } catch (Exception e) {
      e(e.getCause() == null ? e.getMessage() : e.getCause().getMessage() + "\n" + xml);
    }
  }

  @Override public void clear() {
    // Drops this thread's one-shot tag and depth.
    localTag.remove();
    localMethodCount.remove();
  }

  private void log(int priority, String message, Object... args) {
    logText(priority, format(message, args));
  }

  private static String format(String message, Object... args) {
    // With no arguments the message goes out unchanged, so a literal '%' in it is safe. With
    // arguments, a pattern that does not fit them makes String.format throw.
    if (message == null || args == null || args.length == 0) {
      return message;
    }
    return String.format(message, args);
  }

  /**
   * Takes and clears the tag and method count that t() set for this call.
   */
  private synchronized void logText(int priority, String message) {
    String callTag = localTag.get();
    Integer count = localMethodCount.get();
    // Cleared before the level check, so a tag set by t() cannot leak into a later entry even when
    // this one is suppressed.
    clear();
    // With LogLevel.NONE nothing is written at all.
    if (settings.getLogLevel() == LogLevel.NONE) {
      return;
    }
    String finalTag = TextUtils.isEmpty(callTag) ? tag : callTag;
    int methodCount = count == null ? settings.getMethodCount() : count;
    StringBuilder sb = new StringBuilder();
    appendCaller(sb, methodCount);
    sb.append(message == null ? "null" : message);
    String text = sb.toString();
    // Splits by character count. A 9000-character text is written as three chunks: characters 0 to
    // 4000, 4000 to 8000 and 8000 to 9000.
    for (int i = 0; i < text.length(); i += CHUNK_SIZE) {
      write(priority, finalTag, text.substring(i, Math.min(text.length(), i + CHUNK_SIZE)));
    }
    // An empty text skips the loop, so one empty write keeps the entry in the log.
    if (text.length() == 0) {
      write(priority, finalTag, text);
    }
  }

  /**
   * Names the calling methods, outermost first, e.g. "SearchActivity.onCreate (SearchActivity.java:42)".
   */
  private void appendCaller(StringBuilder sb, int methodCount) {
    // A count of zero or less leaves the entry without caller lines.
    if (methodCount <= 0) {
      return;
    }
    StackTraceElement[] trace = Thread.currentThread().getStackTrace();
    // Skips methodOffset more frames past the first non-logger frame. If start goes past the end
    // of the stack, no lines are added.
    int start = firstCallerIndex(trace) + settings.getMethodOffset();
    int end = Math.min(trace.length, start + methodCount);
    // Walks backwards, so with a count of 2 and a start at 5, frame 6 is printed before frame 5
    // and the outer caller comes first.
    for (int i = end - 1; i >= start; i--) {
      StackTraceElement e = trace[i];
      String className = e.getClassName();
      // Keeps the part after the last '.'; a name without a dot is kept whole, and nested classes
      // keep their '$'.
      sb.append(className.substring(className.lastIndexOf('.') + 1))
          .append('.').append(e.getMethodName())
          .append(" (").append(e.getFileName()).append(':').append(e.getLineNumber()).append(")\n");
    }
  }

  /** Index of the first frame outside the logger classes. */
  private static int firstCallerIndex(StackTraceElement[] trace) {
    // Starts at MIN_STACK_OFFSET and passes over frames of LoggerPrinter and Logger. If nothing
    // else is found, the stack length is returned and no caller is named.
    for (int i = MIN_STACK_OFFSET; i < trace.length; i++) {
      String name = trace[i].getClassName();
      if (!name.equals(LoggerPrinter.class.getName()) && !name.equals(Logger.class.getName())) {
        return i;
      }
    }
    return trace.length;
  }

  private void write(int priority, String tag, String chunk) {
    LogTool logTool = settings.getLogTool();
    // Any priority not listed here is written as debug.
    switch (priority) {
      case ERROR:
        logTool.e(tag, chunk);
        break;
      case INFO:
        logTool.i(tag, chunk);
        break;
      case VERBOSE:
        logTool.v(tag, chunk);
        break;
      case WARN:
        logTool.w(tag, chunk);
        break;
      case ASSERT:
        logTool.wtf(tag, chunk);
        break;
      case DEBUG:
      default:
        logTool.d(tag, chunk);
        break;
    }
  }
}
