package com.huawei.hiai.vision.visionkit.common;

import android.text.TextUtils;

/**
 * 调用系统SystemProperties 获取系统属性工具类
 */
public class CVSystemPropertiesUtil {
    private static final String TAG = "SystemPropertiesUtil";

    /**
     * 调试开关的属性名
     */
    private static final String PROPERTY_DEBUG_ON = "persist.sys.huawei.debug.on";

    /**
     * 调试状态为开启
     */
    private static final String DEBUG_ON = "1";

    /**
     * 调试状态为关闭
     */
    private static final String DEBUG_OFF = "0";

    /**
     * Class: android.os.SystemProperties
     */
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    /**
     * Method: public static String get(String key, String def)
     */
    private static final String METHOD_GET = "get";

    private CVSystemPropertiesUtil() {
    }

    /**
     * Get the value for the given {@code key}.
     *
     * @param key     属性名
     * @param def     默认值
     * @return 获取属性值，若为空，返回默认值
     */
    private static String getProp(String key, String def) {
        String propertyValue;
        // android.os.SystemProperties is not part of the public SDK, so it is looked up by class
        // name through reflection.
        CVReflect reflect = CVReflect.on(SYSTEM_PROPERTIES_CLASS_NAME);
        propertyValue = (String) reflect.call(METHOD_GET, key, def).get();
        // An empty value is treated like a missing property and replaced by def.
        if (!TextUtils.isEmpty(propertyValue)) {
            return propertyValue;
        } else {
            return def;
        }
    }

    /**
     * 当前环境是否处于HIAI调试状态
     *
     * @return 当前环境是否处于HIAI调试状态，true为开启，false为非开启
     */
    public static boolean isDebugOn() {
        // Only the exact string "1" counts as on. Any other value, or an unset property, means
        // off.
        String debugOnFlag = getProp(PROPERTY_DEBUG_ON, DEBUG_OFF);
        CVLog.i(TAG, "debugOnFlag is:" + debugOnFlag);
        if (DEBUG_ON.equals(debugOnFlag)) {
            return true;
        } else {
            return false;
        }
    }
}
