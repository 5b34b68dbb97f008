/*
 * Models one recognized template field: a probability, four corner points, and a key string and a
 * value string. Gson reads and writes it through the camelCase @SerializedName names. fromBundle
 * and toBundle move the same four values through an Android Bundle under snake_case keys, so the
 * two formats spell each name differently.
 */
package com.huawei.hiai.vision.visionkit.text.templateocr;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TemplateData {
    @SerializedName("probability")
    private float mProbability = 0f;

    /**
     * Starts as four points at the origin, so a fresh object has four corners; setCornerPoints and
     * fromBundle can replace it with an array of any length.
     */
    @SerializedName("cornerPoints")
    private Point[] mCornerPoints = {new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0),
            new Point(0, 0)};

    @SerializedName("wordKey")
    private String mWordKey = "";

    @SerializedName("wordValue")
    private String mWordValue = "";

    public TemplateData() {
    }

    public float getProbability() {
        return mProbability;
    }

    public void setProbability(float mProbability) {
        this.mProbability = mProbability;
    }

    public Point[] getCornerPoints() {
        return mCornerPoints;
    }

    public void setCornerPoints(Point[] mCornerPoints) {
        this.mCornerPoints = mCornerPoints;
    }

    public String getWordKey() {
        return mWordKey;
    }

    public void setWordKey(String mWordKey) {
        this.mWordKey = mWordKey;
    }

    public String getWordValue() {
        return mWordValue;
    }

    public void setWordValue(String mWordValue) {
        this.mWordValue = mWordValue;
    }

    /**
     * Missing keys fall back to Bundle defaults, so probability becomes 0 and the word key and
     * value become null rather than the empty-string defaults; a null bundle yields an all-default
     * object.
     */
    public static TemplateData fromBundle(Bundle bundle) {
        TemplateData templateData = new TemplateData();
        if (bundle != null) {
            templateData.setProbability(bundle.getFloat("probability"));

            Parcelable[] parcelableCornerPoints = bundle.getParcelableArray("corner_points");
            if (parcelableCornerPoints != null) {
                // Copies the Parcelable array into a Point array; an element that is not a Point
                // makes the copy throw ArrayStoreException.
                Point[] cornerPoints = Arrays.copyOf(parcelableCornerPoints, parcelableCornerPoints.length,
                        Point[].class);
                templateData.setCornerPoints(cornerPoints);
            }

            templateData.setWordKey(bundle.getString("word_key"));
            templateData.setWordValue(bundle.getString("word_value"));
        }
        return templateData;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat("probability", mProbability);
        // Point is Parcelable, so the array goes in as is and fromBundle reads it back under the
        // same "corner_points" key.
        bundle.putParcelableArray("corner_points", mCornerPoints);
        bundle.putString("word_key", mWordKey);
        bundle.putString("word_value", mWordValue);
        return bundle;
    }
}
