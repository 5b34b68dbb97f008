package com.huawei.hiai.asr;

/**
 * 本地语音识别错误码
 *
 */
public final class AsrError extends com.huawei.hiai.pdk.core.asr.AsrError {}
