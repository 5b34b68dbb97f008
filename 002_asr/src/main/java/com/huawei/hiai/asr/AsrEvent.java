package com.huawei.hiai.asr;

/**
 * 返回事件
 *
 * @hide
 */
public final class AsrEvent extends com.huawei.hiai.pdk.core.asr.AsrEvent {}
