package com.huawei.hiai.vision.visionkit.text.config;

/**
 * Template recognition configuration.
 */
public class TemplateConfiguration extends BaseTextConfiguration {
    /**
     * Template configuration constructor.
     */
    public TemplateConfiguration() {
        // 196616 is the top of the range setEngineType accepts, so the call succeeds.
        setEngineType(196616);
    }
}
