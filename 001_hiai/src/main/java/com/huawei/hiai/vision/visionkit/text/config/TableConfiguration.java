package com.huawei.hiai.vision.visionkit.text.config;

/**
 * Table recognition configuration.
 */
public class TableConfiguration extends BaseTextConfiguration {
    /**
     * Table configuration constructor.
     */
    public TableConfiguration() {
        // 196614 is the table engine type, the one toTableConfiguration also sets.
        setEngineType(196614);
    }
}
