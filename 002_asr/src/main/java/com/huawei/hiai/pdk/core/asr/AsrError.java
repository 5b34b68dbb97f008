package com.huawei.hiai.pdk.core.asr;

/**
 * Base of the local speech recognition error codes.
 */
public class AsrError {
    /**
     * Protected so the class is only instantiated through a subclass.
     */
    protected AsrError() {
    }
}
