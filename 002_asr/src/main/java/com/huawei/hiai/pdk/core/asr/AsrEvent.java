package com.huawei.hiai.pdk.core.asr;

/**
 * Base of the events returned by the speech recognition service.
 *
 * @hide
 */
public class AsrEvent {
    /**
     * Protected so the class is only instantiated through a subclass.
     */
    protected AsrEvent() {
    }
}
