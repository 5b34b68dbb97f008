/*
 * Builds the parameter bundle for document conversion by extending the base vision configuration's
 * bundle with text-recognition settings. These come from an attached text configuration, or are
 * fixed defaults when none is attached. Instances come only from the nested Builder because the
 * constructor is private. The text, super-resolution and refine configurations are attached
 * afterwards through plain setters.
 */
package com.huawei.hiai.vision.visionkit.text.config;

import android.os.Bundle;

import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.DocRefineConfiguration;
import com.huawei.hiai.vision.visionkit.image.sr.TxtImageSuperResolutionConfiguration;

public class DocConverterConfiguration extends VisionConfiguration {
    private VisionTextConfiguration mTextConfig;
    private TxtImageSuperResolutionConfiguration mTxtsrConfig;
    private DocRefineConfiguration mDocrefineConfig;

    public static final int DOC_CONVERT_STATE_DOCDETECT = 1;
    public static final int DOC_CONVERT_STATE_DOCREFINE = 2;
    public static final int DOC_CONVERT_STATE_TXTSR = 3;
    public static final int DOC_CONVERT_STATE_FOCUSOCR = 4;

    private DocConverterConfiguration(DocConverterConfiguration.Builder builder) {
        super(builder);
    }

    public static class Builder extends VisionConfiguration.Builder<DocConverterConfiguration.Builder> {
        @Override
        protected DocConverterConfiguration.Builder self() {
            return this;
        }

        public DocConverterConfiguration build() {
            return new DocConverterConfiguration(this);
        }
    }

    public void setTextConfig(VisionTextConfiguration textConfig) {
        mTextConfig = textConfig;
    }

    public void setTxtsrConfig(TxtImageSuperResolutionConfiguration txtsrConfig) {
        mTxtsrConfig = txtsrConfig;
    }

    public void setDocrefineConfig(DocRefineConfiguration docrefineConfig) {
        mDocrefineConfig = docrefineConfig;
    }

    @Override
    public Bundle getParam() {
        // Starts from the bundle built by the superclass and adds the text keys to it.
        Bundle paramBundle = super.getParam();
        if (mTextConfig != null) {
            paramBundle.putParcelable("roi", mTextConfig.getROI());
            paramBundle.putInt("level", mTextConfig.getLevel());
            paramBundle.putInt("detect_type", mTextConfig.getDetectType());
            paramBundle.putInt("language", mTextConfig.getLanguage());
        } else {
            // 为空的字段按照默认值填入
            paramBundle.putParcelable("roi", null);
            // Without a text configuration the level falls back to block (0) rather than
            // BaseTextConfiguration's line default. Only this branch writes fix_width and
            // fix_height, both 0.
            paramBundle.putInt("level", BaseTextConfiguration.TEXT_LEVEL_BLOCK);
            paramBundle.putInt("fix_width", 0);
            paramBundle.putInt("fix_height", 0);
            paramBundle.putInt("detect_type", 196611);
            paramBundle.putInt("language", 0);
        }
        return paramBundle;
    }
}
