/*
 * Creates one Gson at class load and returns it to every caller; Gson instances are thread-safe.
 */
package com.huawei.hiai.pdk.utils;

import com.google.gson.Gson;

/**
 * Gson的共享实例
 */
public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    /**
     * 获取Gson实例
     *
     * @return Gson实例
     */
    public static Gson getGson() {
        return GSON;
    }
}
