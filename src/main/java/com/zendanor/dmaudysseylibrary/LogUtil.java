/*
 * Sends messages from static level methods to Android's Log and, depending on a static file mode,
 * appends them to rolling text files. Each public level method checks ENABLE_LOGGING, then calls
 * log, which reads the calling frame from the current stack to build the tag and method name,
 * writes to logcat and hands the same data to logF. logF filters by mLogMode and modeInputs, then
 * appends to a file named from mLaunchTimeStamp and fileCounter, moving to the next file once
 * lineCounter passes LOG_MAX_LINE. setLaunchTimeStamp supplies the name prefix and resets both
 * counters, and setLogToFileMode chooses the filter, so both are called before logging to files.
 */
package com.zendanor.dmaudysseylibrary;

import android.os.Looper;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Log Class.
 */
public class LogUtil {

    /**
     * Log system On/Off mode(for debugging).
     */
    private static boolean ENABLE_LOGGING = true;

    /**
     * The LEVEL number that defines if LOG is printed externally.
     */
    private static final int LOGLEVEL = 5;

    /**
     * LOGLEVEL: No output.
     */
    private static final int LOG_LEVEL_NONE = 0;

    /**
     * LOGLEVEL: Error output.
     */
    private static final int LOG_LEVEL_ERR = 1;

    /**
     * LOGLEVEL: Warning output.
     */
    private static final int LOG_LEVEL_WARN = 2;

    /**
     * LOGLEVEL: Info output.
     */
    private static final int LOG_LEVEL_INFO = 3;

    /**
     * LOGLEVEL: Debug output
     */
    private static final int LOG_LEVEL_DBG = 4;

    /**
     * LOGLEVEL: Verbose output
     */
    private static final int LOG_LEVEL_VERBOSE = 5;

    /**
     * Used as the caller frame when the stack is shorter than the index read, so the lookups never
     * go out of range.
     */
    private static final StackTraceElement NULL_STACKTRACEELEMENT = new StackTraceElement("", "", "", 0);

    /** Item Number output for Logging start. */
    private static final int STARTINDEX = 4;

    /**
     * Refer to LOG_TO_FILE_MODE to see the definition and description of the items.
     */
    private static LOG_TO_FILE_MODE mLogMode;

    /**
     * Selects what logF writes to file; the filter modes test modeInputs either against the
     * caller's full class name plus method name or against the message text.
     */
    public enum LOG_TO_FILE_MODE {
        NONE,
        ALL_LOG,
        /**
         * Skips entries whose full "package.Class.method" name equals any modeInputs entry
         * exactly.
         */
        FROM_ALL_METHODS_EXCEPT,
        FROM_SELECTED_METHODS,
        /**
         * Skips entries whose message contains any modeInputs entry as a substring.
         */
        ALL_LOG_EXCEPT_CONTAINS_TEXT,
        LOG_CONTAINS_TEXT_ONLY
    }

    /**
     * Each entry adds 3 to this count, whatever its content; it drives the rollover to the next
     * file number.
     */
    private static long lineCounter = 0;
    private static long fileCounter = 1;
    private static String mLaunchTimeStamp;
    /**
     * Replaced by reference in setLogToFileMode, so later changes to the caller's list change the
     * filtering.
     */
    private static ArrayList<String> modeInputs = new ArrayList<>();

    /**
     * Created on demand by logF; if it can't be created the entry is not written to file.
     */
    public static final File logFolder = new File("sdcard/Android/data/com.zendanor.AudysseyMultEq/logs");

    /**
     * Maximum number of lines on 1 log file. Log will be separated when it is exceeded.
     */
    private static final long LOG_MAX_LINE = 15000;

    /**
     * Only static members are used, so no instance is ever created.
     */
    private LogUtil() {}

    /**
     * e log(for debugging).
     * @param message
     *          parameter message.
     */
    public static void e(String message) {
        // Checking the flag before calling log skips the stack capture when logging is off.
        if (!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_ERR, message, null);
    }

    /**
     * e log(for debugging).
     * @param message
     *          parameter message.
     * @param th
     *          parameter Exception.
     */
    public static void e(String message, Throwable th) {
        if (!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_ERR, message, th);
    }

    /**
     * w Log (for debugging).
     * @param message
     *          parameter message.
     */
    public static void w(String message) {
        if (!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_WARN, message, null);
    }

    /**
     * w Log(for debugging).
     * @param message
     *          parameter message.
     * @param tr
     *          parameter Exception.
     */
    public static void w(String message, Throwable tr) {
        if (!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_WARN, message, tr);
    }

    /**
     * i(gen) Log(for debugging).
     * @param message
     *          parameter message.
     */
    public static void i(String message) {
        if (!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_INFO, message, null);
    }

    /**
     * d(ebug) Log(for debugging).
     * @param message
     *          parameter message.
     */
    public static void d(String message) {
        if (!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_DBG, message, null);
    }

    public static void v(String message) {
        if(!ENABLE_LOGGING) {
            return;
        }
        log(LOG_LEVEL_VERBOSE, message, null);
    }

    // START******************************************************************
    // Debug
    // *******************************************************************/

    /**
     * Log that Method was called(for debugging).
     */
    public static void IN() {
        if (!ENABLE_LOGGING) {
            return;
        }
        // Index 3 is taken as the method that called IN, after the stack-capture frames and IN
        // itself.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			// The length check guards index 3, falling back to the placeholder frame.
			StackTraceElement tmp = stack.length > 3 ? stack[3] : NULL_STACKTRACEELEMENT;
        Log.v(extractClassName(tmp.getClassName()), "[IN]" + tmp.getMethodName());
    }

    /**
     * Log that Method was finished(for debugging).
     */
    public static void OUT() {
        if (!ENABLE_LOGGING) {
            return;
        }
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			StackTraceElement tmp = stack.length > 3 ? stack[3] : NULL_STACKTRACEELEMENT;
        Log.v(extractClassName(tmp.getClassName()), "[OUT]" + tmp.getMethodName());
    }

    /**
     * Log You thread name (for debugging).
     * @param tag
     *          tag that can judge location easily.
     */
    public static void printThreadName(String tag) {
        if (!ENABLE_LOGGING) {
            return;
        }
        // A thread without a Looper gets one from Looper.prepare; the null check keeps prepare
        // from running twice on the same thread, which would throw.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
            d("looper = " + looper);
        }
        d(tag + " threadName = " + looper.getThread().getName());
    }

    // END ****************************************************************/

    /**
     * Log that you can designate arbitrarily.
     * @param logLevel
     *          LOGLEVEL.
     * @param message
     *          parameter message.
     * @param tr
     *          parameter Exception.
     */
    private static void log(int logLevel, String message, Throwable tr) {
        // The caller sits one frame deeper than in IN because d, e, w, i or v sits between it and
        // log, so STARTINDEX 4 is read, guarded by the length check.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StackTraceElement currentTraceElement = stackTrace.length > 4 ? stackTrace[STARTINDEX] : NULL_STACKTRACEELEMENT;
        String tag = extractClassName(currentTraceElement.getClassName());
        String method = currentTraceElement.getMethodName();
        // LOGLEVEL is 5, so every defined level reaches logcat; with 3, d and v (4 and 5) would be
        // dropped here, and logF applies the same test again.
        if (logLevel <= LOGLEVEL) {
            String logText = "[" + method + "]" + " : " + message;
            switch (logLevel) {
                case LOG_LEVEL_ERR:
                    if (tr == null) {
                        Log.e(tag, logText);
                    } else {
                        Log.e(tag, logText, tr);
                    }
                    break;
                case LOG_LEVEL_WARN:
                    if (tr == null) {
                        Log.w(tag, logText);
                    } else {
                        Log.w(tag, logText, tr);
                    }
                    break;
                case LOG_LEVEL_INFO:
                    Log.i(tag, logText);
                    break;
                case LOG_LEVEL_DBG:
                    Log.d(tag, logText);
                    break;
                case LOG_LEVEL_VERBOSE:
                    Log.v(tag, logText);
                    break;
                default:
                    break;
            }
        }
        // File output runs after logcat output and does not depend on the level test above.
        logF(logLevel, message, tr, currentTraceElement);
    }

    public static void setLaunchTimeStamp() {
        SimpleDateFormat mFormat;
        // The pattern gives a sortable 15-character stamp with an underscore between date and
        // time, used as the log file prefix.
        mFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        mLaunchTimeStamp = mFormat.format(Calendar.getInstance().getTime());
        // Resetting both counters starts a new file series at number 1 under the new stamp.
        lineCounter = 0;
        fileCounter = 1;
    }

    public static void setLogToFileMode(LOG_TO_FILE_MODE mode, ArrayList<String> modeInputs) {
        LogUtil.mLogMode = mode;
        LogUtil.modeInputs = modeInputs;
    }

    private static void logF(int logLevel, String message, Throwable tr, StackTraceElement currentTraceElement) {
        // NONE returns before any filtering or file work.
        if (mLogMode == LOG_TO_FILE_MODE.NONE) {
            return;
        }

        String tag = extractClassName(currentTraceElement.getClassName());
        String method = currentTraceElement.getMethodName();
        // This full name is what the method filters compare against, such as
        // "com.zendanor.dmaudysseylibrary.FilterData.getDataSize".
        String canonicalMethodName = currentTraceElement.getClassName() + "." + currentTraceElement.getMethodName();
        // Modes without a filter write every log
        boolean showLog = true;

        // Only the four filter modes change showLog; ALL_LOG keeps the default true.
        if (mLogMode == LOG_TO_FILE_MODE.FROM_ALL_METHODS_EXCEPT) {
            showLog = !isExistInList(canonicalMethodName);
        } else if (mLogMode == LOG_TO_FILE_MODE.FROM_SELECTED_METHODS) {
            showLog = isExistInList(canonicalMethodName);
        } else if (mLogMode == LOG_TO_FILE_MODE.ALL_LOG_EXCEPT_CONTAINS_TEXT) {
            // Text filters test only the message, not the tag or method name.
            showLog =  !isContainsInList(message);
        } else if (mLogMode == LOG_TO_FILE_MODE.LOG_CONTAINS_TEXT_ONLY) {
            showLog = isContainsInList(message);
        }

        if (!showLog) return;
        // Begin Log
        File folder = logFolder;

        // A failed mkdirs drops this entry silently; the next call tries again.
        if (!folder.exists()) {
            if (!folder.mkdirs())
                return;
        }

        File file = null;

        try {
            // The name is the stamp, "#", the file number and ".txt", so after the first rollover
            // entries go to the "#2" file.
            file = new File(folder.getAbsolutePath() + File.separator + mLaunchTimeStamp + "#" + fileCounter + ".txt");
            if (!file.exists()) {
                // The file is assigned before createNewFile can throw, so after an IOException the
                // writer below still targets it.
                if (!file.createNewFile()) return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // FileWriter opens in append mode, so each call adds to the current file rather than
        // replacing it.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            if (logLevel <= LOGLEVEL) {
                String logText = "[" + tag + "] " + "[" + method + "]" + " : ";

                StringBuilder strBuilder = new StringBuilder(logText);

                switch (logLevel) {
                    case LOG_LEVEL_ERR:
                        strBuilder.append("[ERR] :");
                        break;
                    case LOG_LEVEL_WARN:
                        strBuilder.append("[WARN] :");
                        break;
                    case LOG_LEVEL_INFO:
                        strBuilder.append("[INFO] :");
                        break;
                    case LOG_LEVEL_DBG:
                        strBuilder.append("[DEBUG] :");
                        break;
                    case LOG_LEVEL_VERBOSE:
                        strBuilder.append("[VERB] :");
                        break;
                    default:
                        break;
                }

                strBuilder.append(message);
                // Each entry counts as 3 lines: after 5000 entries the count is exactly 15000,
                // which is not over the limit, so the 5001st entry (15003) moves writing to the
                // next file number.
                int numberOfLines = 3;

                // Only the throwable's toString is written, so the file gets its class and message
                // but not its stack trace.
                if (tr != null) {
                    strBuilder.append("--throw-->");
                    strBuilder.append(tr.toString());
                }

                // The blank line separates entries in the file.
                strBuilder.append("\r\n\r\n");

                writer.append(strBuilder);
                writer.close();
                lineCounter += numberOfLines;

                if(lineCounter > LOG_MAX_LINE) {
                    fileCounter ++;
                    lineCounter = 0;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private static boolean isExistInList(String className) {
        for (String str : modeInputs) {
            // Exact, case-sensitive equality, so entries must give the full package, class and
            // method name.
            if (str.equals(className)) return true;
        }
        return false;
    }

    private static boolean isContainsInList(String message) {
        for (String str : modeInputs) {
            // A match on any entry is enough, so one short entry can match many messages.
            if (message.contains(str)) return true;
        }
        return false;
    }

    /**
     * Class Name like package. Extract the class name and return.
     * @param className
     *          The class name of the package name is attached.
     * @return The extracted class name is changed to return value.
     */
    private static String extractClassName(String className) {
        // For example, "com.zendanor.dmaudysseylibrary.LogUtil" becomes "LogUtil". A name with
        // no dot is returned unchanged.
        int offset = className.lastIndexOf('.');
        if (offset < 0) {
            return className;
        }
        String safeClassName = className.substring(offset + 1);
        return safeClassName;
    }
}
