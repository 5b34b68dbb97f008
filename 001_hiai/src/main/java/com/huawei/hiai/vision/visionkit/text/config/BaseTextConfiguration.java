/*
 * Holds text-recognition settings shared by the card, template and OCR configurations: region of
 * interest, output granularity, engine type and original image size. Each setting has a Gson key
 * (roi, level, engine_type, width, height) used for JSON serialization. The setters for region,
 * level and engine type validate their input, log a warning and return false on rejection, keeping
 * the previous value. Width and height are stored as given.
 */
package com.huawei.hiai.vision.visionkit.text.config;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.common.CVLog;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

/**
 * Base text configuration class, which is the parent class of KIT fields and HMS fields.
 *
 */
public class BaseTextConfiguration extends BasicConfiguration {
    /**
     * Block granularity of output.
     */
    public static final int TEXT_LEVAL_BLOCK = 0;

    /**
     * Line-level granularity of output.
     */
    public static final int TEXT_LEVAL_LINE = 1;

    /**
     * Character-level granularity of output.
     */
    public static final int TEXT_LEVAL_CHAR = 2;

    /**
     * Block granularity of output.
     */
    public static final int TEXT_LEVEL_BLOCK = 0;

    /**
     * Line-level granularity of output.
     */
    public static final int TEXT_LEVEL_LINE = 1;

    /**
     * Character-level granularity of output.
     */
    public static final int TEXT_LEVEL_CHAR = 2;

    private static final String TAG = "TextConfiguration";

    /**
     * Preset region of interest.
     */
    @SerializedName("roi")
    private Rect mRoi = null;

    /**
     * Output granularity is one of following: {@link BaseTextConfiguration#TEXT_LEVAL_CHAR}
     */
    @SerializedName("level")
    private int mLevel = TEXT_LEVEL_LINE;

    /**
     * Engine type.
     */
    @SerializedName("engine_type")
    protected int mEngineType;

    /**
     * Original Image width.
     */
    @SerializedName("width")
    private int mOriImageWidth;

    /**
     * Original Image height.
     */
    @SerializedName("height")
    private int mOriImageHeight;

    public Rect getROI() {
        return mRoi;
    }

    /**
     * Returns true only for a non-null rectangle with a negative left or top edge, or with zero or
     * negative width or height. Null counts as valid, so setROI(null) clears the region and
     * succeeds. Example: Rect(10, 20, 10, 50) is rejected because right equals left.
     */
    private boolean checkInvalidRoi(Rect roi) {
        if (roi == null) {
            return false;
        }
        if (roi.left < 0) {
            return true;
        }
        if (roi.right <= roi.left) {
            return true;
        }
        if (roi.top < 0) {
            return true;
        }
        if (roi.bottom <= roi.top) {
            return true;
        }
        return false;
    }

    public boolean setROI(Rect roi) {
        if (checkInvalidRoi(roi)) {
            CVLog.w(TAG, "roi is invalid.");
            return false;
        }
        mRoi = roi;
        return true;
    }

    public int getLevel() {
        return mLevel;
    }

    public boolean setLevel(int level) {
        // Accepts only 0 to 2 inclusive, block through char. For example, setLevel(3) returns
        // false and the level keeps its previous value, which is line granularity (1) by default.
        if (level < TEXT_LEVEL_BLOCK || level > TEXT_LEVEL_CHAR) {
            CVLog.w(TAG, "level is invalid.");
            return false;
        }

        mLevel = level;
        return true;
    }

    public int getEngineType() {
        return mEngineType;
    }

    public boolean setEngineType(int engineType) {
        // The engine type must lie in the closed range 196609 to 196616. Out-of-range values are
        // logged and leave the field unchanged, at 0 unless a subclass constructor already set it.
        if ((engineType >= 196609) && (engineType <= 196616)) {
            mEngineType = engineType;
            return true;
        }
        CVLog.w(TAG, "engineType is invalid.");
        return false;
    }

    public int getOriImageWidth() {
        return mOriImageWidth;
    }

    public void setOriImageWidth(int width) {
        this.mOriImageWidth = width;
    }

    public int getOriImageHeight() {
        return mOriImageHeight;
    }

    public void setOriImageHeight(int height) {
        this.mOriImageHeight = height;
    }
}
