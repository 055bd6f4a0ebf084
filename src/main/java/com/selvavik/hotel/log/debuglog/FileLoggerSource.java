/*
 * Appends log text to one file per day under the app's files directory in debuglog/<dir>, with
 * each file named by the pattern yyyy-MM-dd. init opens an appending writer on today's file. When
 * the directory already existed, it also starts a background task that deletes files from earlier
 * months or with unexpected names. writeLog ends each entry with a requestEnd separator line,
 * which LogView uses to split entries, and getLog maps a date string to its file. createNetLog
 * formats one HTTP request as such an entry.
 */
package com.selvavik.hotel.log.debuglog;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;

public class FileLoggerSource implements LogSource {

    private static final String TAG = "FileLoggerSource";
    /**
     * Display summary returned by summery().
     */
    String summery;
    String cacheDir;
    /**
     * Opened once in init; it is not moved to a new file when the date changes.
     */
    BufferedWriter writer;
    String debugDir;

    public FileLoggerSource(String dir, String summery) {
        this.debugDir = dir;
        this.summery = summery;

        init();
    }

    private void init() {
        try {
            // Any failure in this block leaves writer null, and writeLog then calls init again on
            // its next use.
            cacheDir = InnmallAppContext.context.getFilesDir().getAbsolutePath() + "/debuglog/" + debugDir;
            final File debugLog_dir = new File(cacheDir);
            if (!debugLog_dir.exists()) {
                debugLog_dir.mkdirs();
            } else {
                // Cleanup runs only for a directory that already existed, and it runs
                // asynchronously; today's file is in the current month, so the filter never
                // matches it.
                clearTooOld(debugLog_dir);

            }
            File file = new File(cacheDir + "/" + TimeUtil.getTodayStr("yyyy-MM-dd"));
            if (!file.exists()) {
                file.createNewFile();
            }

            writer = new BufferedWriter(new FileWriter(file, true));
        } catch (Exception e) {
            Debug.log(TAG, "FileLoggerSource()-- create dir:" + cacheDir + " failed :" + e);
        }
    }

    private void clearTooOld(final File dir) {
        TaskManager.getInstance().executeTask(new InnmallTask(InnmallAppContext.context, false) {

            @Override
            protected Object onTaskLoading() throws Exception {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                final int nowYear = now.get(Calendar.YEAR);

                // Calendar.MONTH is zero-based, so one is added to compare it with the month part
                // of the file names.
                final int nowMonth = (now.get(Calendar.MONTH) + 1);
                File[] files = dir.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String filename) {
                        // A name that doesn't split into three parts on '-' is deleted. Otherwise
                        // a year below the current one is deleted, and so is a month below the
                        // current month whatever the year: with nowMonth 3, a month part of 02 is
                        // removed and 03 is kept.
                        String[] tmp = filename.split("-");
                        if (Util.getArrayLength(tmp) == 3) {
                            int year = Integer.parseInt(tmp[0]);
                            int month = Integer.parseInt(tmp[1]);

                            if (year < nowYear) {
                                return true;
                            } else if (month < nowMonth) {
                                return true;
                            }
                        } else {
                            return true;
                        }

                        return false;
                    }
                });

                if (Util.getArrayLength(files) > 0) {
                    for (File file : files) {
                        file.delete();
                        Debug.error(TAG, "delete log:" + file.getName());
                    }
                }
                return null;
            }

        });
    }

    @Override
    public boolean writeLog(String log) {
        try {
            // Retries init lazily when the constructor could not open the file.
            if (writer == null) {
                init();
            }
            writer.write(log);
            // LogView splits entries on this separator line, so its text must stay in step with
            // the prefix checked there.
            writer.write("\nrequestEnd-------------------------\n");
            // Flushed after each entry, so a reader opened afterwards by LogView sees it.
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on any write failure, including when init failed again and writer is still
        // null.
        return false;
    }

    @Override
    public File getLog(String date) {
        // Returns the path whether or not the file exists; LogView reports a missing file when it
        // opens it.
        return new File(cacheDir + "/" + date);
    }

    @Override
    public String summery() {
        return summery;
    }

    /**
     * Produces "[time] uri", then params:[param], then cookie:[value] only when a Cookie header is
     * set, and ends with a newline; a null request gives an empty string.
     */
    public static String createNetLog(HttpRequestBase request, String param) {
        if (request != null) {
            StringBuffer log = new StringBuffer();

            log.append("[" + TimeUtil.getNowYMDHMSString() + "] ");

            log.append(request.getURI());
            log.append("\nparams:[");

            log.append(param);
            log.append("]");

            Header cookie = request.getFirstHeader("Cookie");
            if (cookie != null) {
                log.append("\ncookie:[");
                log.append(cookie.getValue());
                log.append("]");
            }
            log.append("\n");

            return log.toString();
        }

        return "";
    }
}
