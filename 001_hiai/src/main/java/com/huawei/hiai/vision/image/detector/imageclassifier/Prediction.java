package com.huawei.hiai.vision.image.detector.imageclassifier;

import com.google.gson.annotations.SerializedName;

/**
 * One label of the classifier's model with its confidence for an image
 */
public class Prediction {
    /**
     * Gson uses these JSON keys, not the field names, so fields can be renamed but the keys must
     * stay.
     */
    @SerializedName("label")
    private String mLabel;

    @SerializedName("confidence")
    private float mConfidence;

    /**
     * Constructor of <code>Prediction</code>
     *
     * @param label label of the model
     * @param confidence the model's score of the label
     */
    public Prediction(String label, float confidence) {
        mLabel = label;
        mConfidence = confidence;
    }

    /**
     * get the label
     *
     * @return label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * get the confidence
     *
     * @return confidence
     */
    public float getConfidence() {
        return mConfidence;
    }
}
