package com.huawei.hiai.pdk.core.asr;

/**
 * Base of the local speech recognition constants.
 *
 * @hide
 */
public class AsrConstants {
    /**
     * Protected so the class is only instantiated through a subclass.
     */
    protected AsrConstants() {
    }
}
