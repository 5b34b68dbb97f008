package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Text recognition result: the whole recognized text and its blocks. Gson uses the field names
 * below; the Bundle form, which the engine sends and the tracker gets back, uses the KEY_ strings.
 */
public class Text {
    /**
     * Bundle keys shared by Text, TextBlock and TextLine; each level is a Bundle of its own.
     */
    static final String KEY_VALUE = "text_value";

    static final String KEY_RECT = "text_rect";

    static final String KEY_BLOCKS = "text_blocks";

    static final String KEY_LINES = "text_lines";

    @SerializedName("value")
    private String mValue;

    @SerializedName("blocks")
    private List<TextBlock> mBlocks;

    public Text() {
    }

    /**
     * Gets the whole recognized text.
     *
     * @return the text, or null when nothing was recognized
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Gets the text blocks.
     *
     * @return the blocks, or null when nothing was recognized
     */
    public List<TextBlock> getBlocks() {
        return mBlocks;
    }

    /**
     * Copies the fields of another result. A null argument is ignored.
     *
     * @param text the result to copy
     */
    public void setText(Text text) {
        if (text != null) {
            mValue = text.mValue;
            // Shares the other result's block list rather than copying it.
            mBlocks = text.mBlocks;
        }
    }

    /**
     * Converts this result into its Bundle form.
     *
     * @return the Bundle
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_VALUE, mValue);
        // Null blocks leave the key out. fromBundle then leaves the blocks null, so null survives
        // a round trip.
        if (mBlocks != null) {
            ArrayList<Bundle> blocks = new ArrayList<>(mBlocks.size());
            for (TextBlock block : mBlocks) {
                // Blocks are written in list order, and fromBundle restores that order.
                blocks.add(block.toBundle());
            }
            bundle.putParcelableArrayList(KEY_BLOCKS, blocks);
        }
        return bundle;
    }

    /**
     * Reads a result from its Bundle form. Keys of other kinds in the Bundle are ignored.
     *
     * @param bundle the Bundle; null gives an empty result
     * @return the result
     */
    public static Text fromBundle(Bundle bundle) {
        Text text = new Text();
        if (bundle != null) {
            // A missing key leaves the value null.
            text.mValue = bundle.getString(KEY_VALUE);
            ArrayList<Parcelable> blocks = bundle.getParcelableArrayList(KEY_BLOCKS);
            if (blocks != null) {
                text.mBlocks = new ArrayList<>(blocks.size());
                for (Parcelable block : blocks) {
                    // Each entry must be a Bundle. Any other Parcelable makes this cast throw.
                    text.mBlocks.add(TextBlock.fromBundle((Bundle) block));
                }
            }
        }
        return text;
    }
}
