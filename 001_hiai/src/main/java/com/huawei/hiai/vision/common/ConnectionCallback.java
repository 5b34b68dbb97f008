package com.huawei.hiai.vision.common;

/**
 * 视觉服务的连接状态回调
 */
public interface ConnectionCallback {
    /**
     * 服务已连接
     */
    void onServiceConnect();

    /**
     * 服务已断开
     */
    void onServiceDisconnect();
}
