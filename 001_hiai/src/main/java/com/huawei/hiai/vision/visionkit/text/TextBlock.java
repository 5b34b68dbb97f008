package com.huawei.hiai.vision.visionkit.text;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of recognized text: its text, its box in the input image and its lines.
 */
public class TextBlock {
    /**
     * The SerializedName keys are the JSON names Gson reads and writes, so renaming a field leaves
     * the JSON unchanged.
     */
    @SerializedName("value")
    private String mValue;

    @SerializedName("rect")
    private Rect mRect;

    @SerializedName("lines")
    private List<TextLine> mTextLines;

    /**
     * Gets the text of the block.
     *
     * @return the text
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Gets the box of the block, in the input image's coordinates.
     *
     * @return the box
     */
    public Rect getRect() {
        return mRect;
    }

    /**
     * Gets the lines of the block.
     *
     * @return the lines
     */
    public List<TextLine> getTextLines() {
        return mTextLines;
    }

    /**
     * The lines key is written only when mTextLines is non-null, so fromBundle gives back null for
     * null and an empty list for an empty list.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Text.KEY_VALUE, mValue);
        bundle.putParcelable(Text.KEY_RECT, mRect);
        if (mTextLines != null) {
            ArrayList<Bundle> lines = new ArrayList<>(mTextLines.size());
            for (TextLine line : mTextLines) {
                lines.add(line.toBundle());
            }
            bundle.putParcelableArrayList(Text.KEY_LINES, lines);
        }
        return bundle;
    }

    /**
     * Expects a bundle made by toBundle: each entry under the lines key is cast to Bundle, and
     * anything else throws ClassCastException.
     */
    static TextBlock fromBundle(Bundle bundle) {
        TextBlock block = new TextBlock();
        block.mValue = bundle.getString(Text.KEY_VALUE);
        block.mRect = bundle.getParcelable(Text.KEY_RECT);
        ArrayList<Parcelable> lines = bundle.getParcelableArrayList(Text.KEY_LINES);
        if (lines != null) {
            block.mTextLines = new ArrayList<>(lines.size());
            for (Parcelable line : lines) {
                block.mTextLines.add(TextLine.fromBundle((Bundle) line));
            }
        }
        return block;
    }
}
