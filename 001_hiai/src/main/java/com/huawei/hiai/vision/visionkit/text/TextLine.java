package com.huawei.hiai.vision.visionkit.text;

import android.graphics.Rect;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

/**
 * A line of recognized text: its text and its box in the input image.
 */
public class TextLine {
    @SerializedName("value")
    private String mValue;

    @SerializedName("rect")
    private Rect mRect;

    /**
     * Gets the text of the line.
     *
     * @return the text
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Gets the box of the line, in the input image's coordinates.
     *
     * @return the box
     */
    public Rect getRect() {
        return mRect;
    }

    /**
     * Uses the same value and rect keys as TextBlock, so a line bundle differs from a block bundle
     * only by the lines key.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Text.KEY_VALUE, mValue);
        bundle.putParcelable(Text.KEY_RECT, mRect);
        return bundle;
    }

    /**
     * The inverse of toBundle; a missing key leaves that field null.
     */
    static TextLine fromBundle(Bundle bundle) {
        TextLine line = new TextLine();
        line.mValue = bundle.getString(Text.KEY_VALUE);
        line.mRect = bundle.getParcelable(Text.KEY_RECT);
        return line;
    }
}
