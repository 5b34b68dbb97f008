/*
 * Wraps android.util.Log so each message goes out under the single tag CVLog, prefixed by the
 * caller's class name. Text first passes through encodeLog, which escapes '%', '$', CR and LF and
 * cuts it at any JSONException class name. Level switches are fixed once by the static
 * initializer. Info, warn and error are always on, while debug and verbose follow
 * CVSystemPropertiesUtil.isDebugOn. The string-only debug call splits long text into
 * 2000-character chunks. Error calls with a throwable hide details for JSON and for a set of
 * sensitive exception types.
 */
package com.huawei.hiai.vision.visionkit.common;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * 重新封装Android原生Log类，防止手机透出敏感信息<br>
 */
public abstract class CVLog {
    private static final String TAG = "CVLog";

    // 单次输出的最大长度
    private static final int MAX_LENGTH = 2000;

    private static String mColon = ": ";

    /**
     * All five switches are false until init() runs in the static initializer.
     */
    private static boolean sIsLogI;

    private static boolean sIsLogD;

    private static boolean sIsLogV;

    private static boolean sIsLogW;

    private static boolean sIsLogE;

    static {
        init();
    }

    private static void init() {
        // isDebugOn itself logs through CVLog.i while this class is still initializing; sIsLogI is
        // still false at that moment, so that message is dropped.
        boolean isHwLogOn = CVSystemPropertiesUtil.isDebugOn();
        sIsLogI = true;
        sIsLogD = isHwLogOn;
        sIsLogV = isHwLogOn;
        sIsLogW = true;
        sIsLogE = true;
    }

    /**
     * VERBOSE级别的日志信息，仅在调试状态下输出
     *
     * @param className 类名
     * @param message 信息
     */
    public static void v(String className, String message) {
        if (sIsLogV) {
            // Verbose output is not split into chunks, unlike d(String, String).
            String content = className + mColon + message;
            Log.v(TAG, encodeLog(content));
        }
    }

    /**
     * DEBUG级别的日志信息，供手机软件开发人员调试代码使用
     *
     * @param className 类名
     * @param message 信息
     */
    public static void d(String className, String message) {
        if (sIsLogD) {
            String content = className + mColon + message;
            printLongLog(TAG, content);
        }
    }

    /**
     * 打印DEBUG级别的数据
     *
     * @param className 类名
     * @param tr 异常信息
     */
    public static void d(String className, Throwable tr) {
        if (sIsLogD) {
            // Only the class name and colon are encoded; the throwable's stack trace goes to Log
            // as is.
            String content = className + mColon;
            Log.d(TAG, encodeLog(content), tr);
        }
    }

    /**
     * 打印DEBUG级别的数据
     *
     * @param className 类名
     * @param message 信息
     * @param tr 异常信息
     */
    public static void d(String className, String message, Throwable tr) {
        if (sIsLogD) {
            String content = className + mColon + message;
            Log.d(TAG, encodeLog(content), tr);
        }
    }

    /**
     * INFO级别的日志信息，供手机软件开发人员调试代码使用
     *
     * @param className 类名
     * @param message msg
     */
    public static void i(String className, String message) {
        if (sIsLogI) {
            String content = className + mColon + message;
            Log.i(TAG, encodeLog(content));
        }
    }

    /**
     * 打印INFO级别的数据
     *
     * @param className 类名
     * @param tr 异常信息
     */
    public static void i(String className, Throwable tr) {
        if (sIsLogI) {
            String content = className + mColon;
            Log.i(TAG, encodeLog(content), tr);
        }
    }

    /**
     * 打印INFO级别的数据
     *
     * @param className 类名
     * @param message 信息
     * @param tr 异常信息
     */
    public static void i(String className, String message, Throwable tr) {
        if (sIsLogI) {
            String content = className + mColon + message;
            Log.i(TAG, encodeLog(content), tr);
        }
    }

    /**
     * WARNING级别的警告信息，供手机软件开发人员调试代码使用
     *
     * @param className 类名
     * @param message 信息
     */
    public static void w(String className, String message) {
        if (sIsLogW) {
            String content = className + mColon + message;
            Log.w(TAG, encodeLog(content));
        }
    }

    /**
     * 打印WARNING级别的数据
     *
     * @param className 类名
     * @param tr 异常信息
     */
    public static void w(String className, Throwable tr) {
        if (sIsLogW) {
            String content = className + mColon;
            Log.w(TAG, encodeLog(content), tr);
        }
    }

    /**
     * 打印WARNING级别的数据
     *
     * @param className 类名
     * @param message 消息
     * @param tr 异常信息
     */
    public static void w(String className, String message, Throwable tr) {
        if (sIsLogW) {
            String content = className + mColon + message;
            Log.w(TAG, encodeLog(content), tr);
        }
    }

    /**
     * ERROR级别的警告信息，供手机软件开发人员调试代码使用
     *
     * @param className 类名
     * @param message msg
     */
    public static void e(String className, String message) {
        if (sIsLogE) {
            String content = className + mColon + message;
            Log.e(TAG, encodeLog(content));
        }
    }

    /**
     * 打印ERROR级别的数据
     *
     * @param className 类名
     * @param tr 异常信息
     */
    public static void e(String className, Throwable tr) {
        // Delegates with an empty message so it gets the same exception filtering as the
        // three-argument form.
        e(className, "", tr);
    }

    /**
     * 打印ERROR级别的数据
     *
     * @param className 类名
     * @param message 消息
     * @param tr 异常信息
     */
    public static void e(String className, String message, Throwable tr) {
        if (sIsLogE) {
            String content = className + mColon + message;
            // The JSON check runs first, and isAssignableFrom makes subclasses match too; only a
            // fixed hint is printed, never the exception itself.
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                // JSONException只输出提示，不输出异常详情
                Log.e(TAG, encodeLog(content) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                // Only the class is appended, with no separator. For example, "Foo: open failed"
                // and a FileNotFoundException give "Foo: open failedclass
                // java.io.FileNotFoundException"; the message and stack trace are dropped.
                Log.e(TAG, encodeLog(content) + tr.getClass());
            } else if (tr != null) {
                Log.e(TAG, encodeLog(content), tr);
            } else {
                // With no throwable, the literal text "null" is appended.
                Log.e(TAG, encodeLog(content) + "null");
            }
        }
    }

    /**
     * 打印一般的日志，输出信息超过设置的最大值时分段输出
     *
     * @param tag 类名
     * @param content 需要打印的内容
     */
    private static void printLongLog(String tag, String content) {
        // 每次循环输出从start开始的一段数据
        for (int start = 0; start < content.length(); start += MAX_LENGTH) {
            String sub;
            if (content.length() <= start + MAX_LENGTH) {
                sub = content.substring(start);
            } else {
                sub = content.substring(start, start + MAX_LENGTH);
            }
            // Each chunk is encoded separately, so escaping can make a printed chunk longer than
            // 2000 characters, and the JSONException cut applies per chunk.
            Log.d(tag, encodeLog(sub));
        }
    }

    /**
     * 对日志里的换行符、%的特殊处理，同时去掉堆栈里敏感日志信息
     *
     * @param log 日志信息
     * @return 处理后的字符串
     */
    private static String encodeLog(String log) {
        String tempLog = log;
        // '%' is replaced first so the '%' added by the later escapes is not escaped again; for
        // example, "a%b\n" becomes "a%25b%0A".
        if (tempLog.indexOf('%') >= 0) {
            tempLog = tempLog.replace("%", "%25");
        }
        if (tempLog.indexOf('$') >= 0) {
            tempLog = tempLog.replace("$", "%24");
        }
        if (tempLog.indexOf('\r') >= 0) {
            tempLog = tempLog.replace("\r", "%0D");
        }
        if (tempLog.indexOf('\n') >= 0) {
            tempLog = tempLog.replace("\n", "%0A");
        }

        // Everything from the first occurrence of the class name onward is dropped: "x:
        // org.json.JSONException: bad" becomes "x:  from JSONException!".
        int jsonExIndex = tempLog.indexOf("org.json.JSONException");
        if (jsonExIndex != -1) {
            tempLog = tempLog.substring(0, jsonExIndex) + " from JSONException!";
        }

        return tempLog;
    }

    /**
     * isAssignableFrom also matches subclasses, and because the parameter is any Throwable, Errors
     * such as OutOfMemoryError are checked too.
     */
    private static boolean isSensitiveException(Throwable e) {
        if (FileNotFoundException.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (JarException.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (MissingResourceException.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (NotOwnerException.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (ConcurrentModificationException.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (BindException.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (OutOfMemoryError.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        if (StackOverflowError.class.isAssignableFrom(e.getClass())) {
            return true;
        }
        return false;
    }
}
