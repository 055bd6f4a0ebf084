/*
 * Holds one lazily created FileLoggerSource per kind, the network log and the action log, each in
 * its own directory, so every caller of a create method shares the same instance and writer.
 */
package com.selvavik.hotel.log.debuglog;

public class LogSourceFactory {
    private static LogSource netLogSource;
    private static LogSource actionLogSource;

    public static LogSource createNetLogSource() {
        if (netLogSource == null) {
            netLogSource = new FileLoggerSource("netlog", "网络日志");
        }
        return netLogSource;
    }

    public static LogSource createActionLogSource() {
        if (actionLogSource == null) {
            actionLogSource = new FileLoggerSource("actionlog", "操作日志");
        }
        return actionLogSource;
    }
}
