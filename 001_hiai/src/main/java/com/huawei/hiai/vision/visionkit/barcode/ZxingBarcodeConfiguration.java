/*
 * Builds a barcode recognition configuration with a fluent Builder and turns it into a Bundle for
 * engine setup. Callers set a format list and a crop rectangle on Builder and then call build().
 * The private constructor passes the builder to the superclass first and then copies both fields.
 * getParam adds them to the parent's bundle under the keys barcode_format and roi.
 */
package com.huawei.hiai.vision.visionkit.barcode;

import android.graphics.Rect;
import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.ArrayList;

/**
 * 条码配置信息, 包含以下内容:
 *
 * <p>
 * 1. 条码编码格式(一维/二维).
 * </p>
 * <p>
 * 2. 识别图片的裁剪区域.
 * </p>
 */
public class ZxingBarcodeConfiguration extends VisionConfiguration {
    /**
     * 条码编码格式 (一维/二维).
     */
    private ArrayList<Integer> mFormatList;

    /**
     * 识别图片的裁剪区域.
     */
    private Rect mRoiRect;

    /**
     * Only Builder.build() can reach this constructor, so every instance comes from a builder.
     */
    private ZxingBarcodeConfiguration(ZxingBarcodeConfiguration.Builder builder) {
        super(builder);
        this.mFormatList = builder.mFormatList;
        this.mRoiRect = builder.mRoiRect;
    }

    /**
     * Bundle, 用于引擎初始化时的相关配置
     *
     * @return Configuration as a bundle
     */
    @Override
    public Bundle getParam() {
        Bundle paramBundle = super.getParam();
        // Fields never set on the builder are null and are put into the bundle as null values.
        paramBundle.putIntegerArrayList("barcode_format", mFormatList);
        paramBundle.putParcelable("roi", mRoiRect);
        return paramBundle;
    }

    public static class Builder extends VisionConfiguration.Builder<ZxingBarcodeConfiguration.Builder> {
        private ArrayList<Integer> mFormatList;

        private Rect mRoiRect;

        public ZxingBarcodeConfiguration build() {
            return new ZxingBarcodeConfiguration(this);
        }

        public ZxingBarcodeConfiguration.Builder setFormatList(ArrayList<Integer> formatList) {
            this.mFormatList = formatList;
            return self();
        }

        public ZxingBarcodeConfiguration.Builder setRoiRect(Rect roiRect) {
            this.mRoiRect = roiRect;
            return self();
        }

        /**
         * Returning this lets chained calls keep the ZxingBarcodeConfiguration.Builder type, so
         * setFormatList and setRoiRect stay callable in a chain.
         */
        @Override
        protected ZxingBarcodeConfiguration.Builder self() {
            return this;
        }
    }
}
