/*
 * Base for the capability configurations: a self-typed Builder collects caller and run-mode
 * values, a subclass build() passes that builder to this constructor, which copies them into final
 * fields, and getParam packs them into a Bundle for the engine call.
 */
package com.huawei.hiai.vision.visionkit.common;

import android.os.Bundle;

/**
 * 视觉能力配置基类，保存各能力共有的调用方信息和运行模式
 */
public abstract class VisionConfiguration {
    private final int mAppType;

    private final int mProcessMode;

    private final String mClientPkgName;

    private final int mClientState;

    private final String mClientVersion;

    /**
     * 构造函数，复制Builder中的共有配置
     *
     * @param builder Builder
     */
    protected VisionConfiguration(Builder<?> builder) {
        // Values are copied once, so changing the builder after build() does not alter a
        // configuration already built.
        mAppType = builder.mAppType;
        mProcessMode = builder.mProcessMode;
        mClientPkgName = builder.mClientPkgName;
        mClientState = builder.mClientState;
        mClientVersion = builder.mClientVersion;
    }

    /**
     * 生成参数集
     *
     * @return Bundle 输出Bundle
     */
    public Bundle getParam() {
        // A fresh Bundle on each call; unset strings go in as null and unset ints as 0, except
        // process_mode, which defaults to 1.
        Bundle bundle = new Bundle();
        bundle.putInt("app_type", mAppType);
        bundle.putInt("process_mode", mProcessMode);
        bundle.putString("client_pkg_name", mClientPkgName);
        bundle.putInt("client_state", mClientState);
        bundle.putString("client_version", mClientVersion);
        return bundle;
    }

    /**
     * 获取运行模式，1为Binder调用引擎，其他为进程内调用
     *
     * @return 运行模式
     */
    public int getProcessMode() {
        return mProcessMode;
    }

    /**
     * 配置的Builder基类
     *
     * @param <T> Builder子类
     */
    public abstract static class Builder<T extends Builder<T>> {
        private int mAppType;

        // 默认通过Binder调用引擎
        private int mProcessMode = 1;

        private String mClientPkgName;

        private int mClientState;

        private String mClientVersion;

        /**
         * 设置应用类型
         *
         * @param appType 应用类型
         * @return Builder
         */
        public T setAppType(int appType) {
            mAppType = appType;
            // Returning self() rather than this gives the subclass type T, so new
            // FaceDetectConfiguration.Builder().setAppType(1).build() compiles without a cast.
            return self();
        }

        /**
         * 设置运行模式
         *
         * @param processMode 1为Binder调用引擎，其他为进程内调用
         * @return Builder
         */
        public T setProcessMode(int processMode) {
            // Stored as given, with no range check.
            mProcessMode = processMode;
            return self();
        }

        /**
         * 设置调用方包名
         *
         * @param clientPkgName 包名
         * @return Builder
         */
        public T setClientPkgName(String clientPkgName) {
            mClientPkgName = clientPkgName;
            return self();
        }

        /**
         * 设置调用方状态
         *
         * @param clientState 状态
         * @return Builder
         */
        public T setClientState(int clientState) {
            mClientState = clientState;
            return self();
        }

        /**
         * 设置调用方版本
         *
         * @param clientVersion 版本
         * @return Builder
         */
        public T setClientVersion(String clientVersion) {
            mClientVersion = clientVersion;
            return self();
        }

        /**
         * 返回Builder子类自身
         *
         * @return Builder
         */
        protected abstract T self();
    }
}
