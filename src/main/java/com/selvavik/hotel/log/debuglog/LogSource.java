/*
 * Contract for a named log store that appends entries and returns the file kept for a given date
 * key.
 */
package com.selvavik.hotel.log.debuglog;

import java.io.File;

public interface LogSource {
    boolean writeLog(String log);

    File getLog(String path);

    String summery();
}
