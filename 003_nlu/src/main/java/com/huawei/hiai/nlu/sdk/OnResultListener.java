package com.huawei.hiai.nlu.sdk;

/**
 * Callback function of obtained result
 */
public interface OnResultListener<T> {
    /**
     * Obtain the result.
     *
     * @param result The result concerned
     */
    void onResult(T result);
}
