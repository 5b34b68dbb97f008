package com.huawei.hiai.nlu.sdk;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * LogUtil
 */
public abstract class LogUtil {
    public static final String TAG = "NLUSDK";
    private static final int MAX_LENGTH = 2000;
    /**
     * Only init() sets these private flags, so info, debug and verbose output is always off and
     * warn and error output always on.
     */
    private static boolean logi = false;
    private static boolean logd = false;
    private static boolean logv = false;
    private static boolean logw = true;
    private static boolean loge = true;


    static {
        init();
    }

    private static void init() {
        boolean isHwLogOn = false;
        logi = isHwLogOn;
        logd = isHwLogOn;
        logv = isHwLogOn;
        boolean isHwLogWorE = true;
        logw = isHwLogWorE;
        loge = isHwLogWorE;
    }

    /**
     * judge debug
     *
     * @return true or false
     */
    public static boolean isDebugable() {
        // Mirrors the debug flag, so with the current init() this returns false.
        return logd;
    }

    /**
     * log.v
     *
     * @param className name of the calling class
     * @param message message to log
     */
    public static void v(String className, String message) {
        if (logv) {
            // String concatenation turns a null class name or message into "null", so encodeLog
            // never receives null from these methods.
            String content = className + ": " + message;
            Log.v(TAG, encodeLog(content));
        }
    }

    /**
     * log.d
     *
     * @param className name of the calling class
     * @param message message to log
     */
    public static void d(String className, String message) {
        if (logd) {
            String content = className + ": " + message;
            // Only this overload splits long text; every other method writes the whole message in
            // one call.
            printLongLog(TAG, content);
        }
    }

    /**
     * log.d
     *
     * @param className name of the calling class
     * @param tr throwable to log
     */
    public static void d(String className, Throwable tr) {
        if (logd) {
            String content = className + ": ";
            // The d, i and w overloads hand the throwable to Log unfiltered; only the e overloads
            // hide JSON and sensitive exception details.
            Log.d(TAG, encodeLog(content), tr);
        }
    }

    /**
     * log.d
     *
     * @param className name of the calling class
     * @param message message to log
     * @param tr throwable to log
     */
    public static void d(String className, String message, Throwable tr) {
        if (logd) {
            String content = className + ": " + message;
            Log.d(TAG, encodeLog(content), tr);
        }
    }

    /**
     * log.i
     *
     * @param className name of the calling class
     * @param message message to log
     */
    public static void i(String className, String message) {
        if (logi) {
            String content = className + ": " + message;
            Log.i(TAG, encodeLog(content));
        }
    }

    /**
     * log.i
     *
     * @param className name of the calling class
     * @param tr throwable to log
     */
    public static void i(String className, Throwable tr) {
        if (logi) {
            String content = className + ": ";
            Log.i(TAG, encodeLog(content), tr);
        }
    }

    /**
     * log.i
     *
     * @param className name of the calling class
     * @param message message to log
     * @param tr throwable to log
     */
    public static void i(String className, String message, Throwable tr) {
        if (logi) {
            String content = className + ": " + message;
            Log.i(TAG, encodeLog(content), tr);
        }
    }

    /**
     * log.w
     *
     * @param className name of the calling class
     * @param message message to log
     */
    public static void w(String className, String message) {
        if (logw) {
            String content = className + ": " + message;
            Log.w(TAG, encodeLog(content));
        }
    }

    /**
     * log.w
     *
     * @param className name of the calling class
     * @param tr throwable to log
     */
    public static void w(String className, Throwable tr) {
        if (logw) {
            String content = className + ": ";
            Log.w(TAG, encodeLog(content), tr);
        }
    }

    /**
     * log.w
     *
     * @param className name of the calling class
     * @param message message to log
     * @param tr throwable to log
     */
    public static void w(String className, String message, Throwable tr) {
        if (logw) {
            String content = className + ": " + message;
            Log.w(TAG, encodeLog(content), tr);
        }
    }

    /**
     * log.e
     *
     * @param className name of the calling class
     * @param message message to log
     */
    public static void e(String className, String message) {
        if (loge) {
            String content = className + ": " + message;
            Log.e(TAG, encodeLog(content));
        }
    }

    /**
     * log.e
     *
     * @param className name of the calling class
     * @param tr throwable to log
     */
    public static void e(String className, Throwable tr) {
        if (loge) {
            String content = className + ": ";
            // A JSONException is logged without its message or stack trace, and sensitive types by
            // class name only; any other throwable is logged in full, and a null one as the text
            // "null".
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(content) + " from JSONException!");
            } else {
                if (tr != null && isSensitiveException(tr)) {
                    Log.e(TAG, encodeLog(content) + tr.getClass());
                } else {
                    if (tr != null) {
                        Log.e(TAG, encodeLog(content), tr);
                    } else {
                        Log.e(TAG, encodeLog(content) + "null");
                    }
                }
            }
        }
    }

    /**
     * log.e
     *
     * @param className name of the calling class
     * @param message message to log
     * @param tr throwable to log
     */
    public static void e(String className, String message, Throwable tr) {
        if (loge) {
            String content = className + ": " + message;
            // Same throwable handling as e(String, Throwable), with the message kept in front.
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, encodeLog(content) + " from JSONException!");
            } else {
                if (tr != null && isSensitiveException(tr)) {
                    Log.e(TAG, encodeLog(content) + tr.getClass());
                } else {
                    if (tr != null) {
                        Log.e(TAG, encodeLog(content), tr);
                    } else {
                        Log.e(TAG, encodeLog(content) + "null");
                    }
                }
            }
        }
    }

    /**
     * printLongLog
     * splits the content into chunks of at most MAX_LENGTH characters
     *
     * @param tag log tag
     * @param content content to log
     */

    private static void printLongLog(String tag, String content) {
        // Example: 4500 characters are logged as 2000, 2000 and 500. Empty content logs nothing.
        // Each chunk is escaped after splitting, so a chunk holding '%' or line breaks can exceed
        // MAX_LENGTH.
        for (int i = 0; i < content.length(); ) {
            String sub;
            if (content.length() <= i + MAX_LENGTH) {
                sub = content.substring(i);
            } else {
                sub = content.substring(i, i + MAX_LENGTH);
            }
            i += MAX_LENGTH;
            Log.d(tag, encodeLog(sub));
        }
    }

    /**
     * encodeLog
     *
     * @param rawLog raw log text
     * @return log text with special characters escaped
     */
    private static String encodeLog(String rawLog) {
        String log = rawLog;
        // '%' must be escaped first; otherwise the '%' written for '$' or line breaks would be
        // escaped again, and "$" would end as "%2524".
        if (log.indexOf('%') >= 0) {
            log = log.replace("%", "%25");
        }
        if (log.indexOf('$') >= 0) {
            log = log.replace("$", "%24");
        }
        if (log.indexOf('\r') >= 0) {
            log = log.replace("\r", "%0D");
        }
        // Escaping line breaks keeps one message on one log line, so message text cannot start a
        // separate entry.
        if (log.indexOf('\n') >= 0) {
            log = log.replace("\n", "%0A");
        }
        // Everything from the JSONException class name onward is dropped and replaced by a fixed
        // marker.
        int jsonExIndex = log.indexOf("org.json.JSONException");
        if (jsonExIndex != -1) {
            log = log.substring(0, jsonExIndex) + " from JSONException!";
        }
        return log;
    }

    /**
     * to check the exception message
     *
     * @param tr Throwable
     * @return true or false
     */
    private static boolean isSensitiveException(Throwable tr) {
        // file and resource related exceptions
        boolean isFlagFileOne = FileNotFoundException.class.isAssignableFrom(tr.getClass())
                || JarException.class.isAssignableFrom(tr.getClass());
        boolean isFlagFileTwo = isFlagFileOne
                || MissingResourceException.class.isAssignableFrom(tr.getClass());
        if (isFlagFileTwo || NotOwnerException.class.isAssignableFrom(tr.getClass())) {
            return true;
        }

        // isAssignableFrom also matches subclasses, so any subtype of these listed classes, Errors
        // included, is logged by class name only.
        boolean isFlagConcOne = ConcurrentModificationException.class.isAssignableFrom(tr.getClass())
                || BindException.class.isAssignableFrom(tr.getClass());
        boolean isFlagConcTwo = isFlagConcOne || OutOfMemoryError.class.isAssignableFrom(tr.getClass());
        if (isFlagConcTwo || StackOverflowError.class.isAssignableFrom(tr.getClass())) {
            return true;
        }

        return false;
    }
}
