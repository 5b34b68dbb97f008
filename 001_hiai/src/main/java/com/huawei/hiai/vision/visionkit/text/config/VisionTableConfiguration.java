package com.huawei.hiai.vision.visionkit.text.config;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * Table configuration class, which carries table behavior parameters.
 *
 */
public class VisionTableConfiguration extends VisionConfiguration {
    private static final String TAG = VisionTableConfiguration.class.getSimpleName();

    /**
     * constructor.
     *
     * @param builder builder
     */
    public VisionTableConfiguration(VisionTableConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * Builder class for configuration classes.
     */
    public static class Builder extends VisionConfiguration.Builder<VisionTableConfiguration.Builder> {
        @Override
        protected VisionTableConfiguration.Builder self() {
            return this;
        }

        /**
         * Construct to generate a table configuration object.
         *
         * @return Table settings
         */
        public VisionTableConfiguration build() {
            return new VisionTableConfiguration(this);
        }
    }

    /**
     * Obtain the VisionTableConfiguration object using OCR request parameters bundle.
     *
     * @param paramBundle OCR request parameters bundle
     * @return Table settings
     */
    public static VisionTableConfiguration fromBundle(Bundle paramBundle) {
        VisionTableConfiguration visionTableCfg;
        if (paramBundle != null) {
            // Copies the same five client fields that VisionCardConfiguration.fromBundle reads.
            // Bundle.getInt returns 0 for a missing key and getString returns null, so missing
            // entries become those values. A null bundle gives the builder defaults.
            visionTableCfg = new VisionTableConfiguration.Builder()
                    .setAppType(paramBundle.getInt("app_type"))
                    .setProcessMode(paramBundle.getInt("process_mode"))
                    .setClientPkgName(paramBundle.getString("client_pkg_name"))
                    .setClientState(paramBundle.getInt("client_state"))
                    .setClientVersion(paramBundle.getString("client_version"))
                    .build();
        } else {
            visionTableCfg = new VisionTableConfiguration.Builder().build();
        }
        return visionTableCfg;
    }

    /**
     * Obtain the VisionTableConfiguration object using table request parameters.
     *
     * @param tableCfg table request parameters
     * @return Table settings
     */
    public static VisionTableConfiguration fromTableConfiguration(TableConfiguration tableCfg) {
        return new VisionTableConfiguration.Builder().build();
    }

    /**
     * Obtain the TableConfiguration object using OCR request parameters.
     *
     * @param visionTableCfg visionTableCfg OCR request parameters
     * @return Table settings
     */
    public static TableConfiguration toTableConfiguration(VisionTableConfiguration visionTableCfg) {
        TableConfiguration tableConfiguration = new TableConfiguration();
        tableConfiguration.setEngineType(196614);
        return tableConfiguration;
    }
}
