/*
 * Integer status codes for asynchronous aesthetic engine processing, from 0 (idle) through
 * enqueued, started and processing to 4 (complete); the private constructor prevents
 * instantiation.
 */
package com.huawei.hiai.vision.visionkit.common;

/**
 * 定义美学引擎AI异步处理时的状态码
 */
public class AestheticEngineProcessStatus {
    /**
     * AI空闲状态
     */
    public static final int AIRESULT_IDLE = 0;
    /**
     * 在AI后台队列
     */
    public static final int AIRESULT_ENQUEUE = 1;
    /**
     * AI开始处理
     */
    public static final int AIRESULT_STARTPROCESS = 2;
    /**
     * AI正在处理
     */
    public static final int AIRESULT_PROCESSING = 3;
    /**
     * AI处理完成
     */
    public static final int AIRESULT_PROCESSCOMPLETE = 4;

    private AestheticEngineProcessStatus() {
    }
}
