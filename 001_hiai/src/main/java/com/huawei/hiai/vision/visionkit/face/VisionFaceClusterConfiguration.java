/*
 * Configuration for clustering faces across photos, built through the nested Builder and converted
 * to and from a Bundle. getProcessMode is fixed at 1 here, so the parameter bundle reports process
 * mode 1 whatever mode was set on the builder.
 */
package com.huawei.hiai.vision.visionkit.face;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

/**
 * 照片人脸聚类接口配置文件
 */
public class VisionFaceClusterConfiguration extends VisionConfiguration {
    /**
     * 构造函数VisionFaceClusterConfiguration
     */
    private VisionFaceClusterConfiguration(VisionFaceClusterConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * 构建VisionFaceClusterConfiguration
         */
        public VisionFaceClusterConfiguration build() {
            return new VisionFaceClusterConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * 生成参数集
     *
     * @return Bundle 输出Bundle
     */
    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        // Puts the fixed value from getProcessMode under "process_mode", so the bundle carries 1
        // for this configuration.
        bundle.putInt("process_mode", getProcessMode());
        return bundle;
    }

    /**
     * 获取processMode
     *
     * @return int 输出processMode
     */
    @Override
    public int getProcessMode() {
        // Overrides the base getter, so a mode passed to the builder's setProcessMode, including
        // the one fromBundle reads, is not what this method returns.
        return 1;
    }

    /**
     *  从bundle构建对象
     *
     * @param bundle 参数描述
     */
    public static VisionFaceClusterConfiguration fromBundle(Bundle bundle) {
        // Restores the base fields key by key. A null bundle yields a configuration with only the
        // builder defaults.
        if (bundle != null) {
            return new Builder().setAppType(bundle.getInt("app_type"))
                    .setProcessMode(bundle.getInt("process_mode"))
                    .setClientPkgName(bundle.getString("client_pkg_name"))
                    .setClientState(bundle.getInt("client_state"))
                    .setClientVersion(bundle.getString("client_version"))
                    .build();
        } else {
            return new Builder().build();
        }
    }
}
