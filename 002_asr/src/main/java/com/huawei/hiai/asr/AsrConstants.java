package com.huawei.hiai.asr;

/**
 * 本地语音识别常量类
 *
 * @hide
 */
public class AsrConstants extends com.huawei.hiai.pdk.core.asr.AsrConstants {}
