package com.huawei.hiai.vision.common;

/**
 * 视觉识别结果回调接口定义
 */
public interface VisionCallback<T> {
    /**
     * 功能：识别过程中回调接口，返回识别进度
     * @param progress 识别进度
     */
    void onProcessing(float progress);

    /**
     * 功能：处理结果的回调接口
     * @param result 处理结果
     */
    void onResult(T result);

    /**
     * 功能： 发生错误时的回调接口
     * @param errorCode Vision错误码
     */
    void onError(int errorCode);
}
