/*
 * Checks whether OCR Text holds any readable content, logging an error for the first missing level
 * it finds.
 */
package com.huawei.hiai.vision.visionkit.text.tracking;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.TextLine;

import java.util.List;

public class TrackingUtils {
    private static final String TAG = TrackingUtils.class.getSimpleName();

    /**
     * Returns true for a null Text, for no blocks, or for a first block with no lines. Only the
     * first block is inspected, so blocks [no lines, two lines] still count as empty.
     */
    public static boolean isTextEmpty(Text _text) {
        if (null == _text) {
            HiAILog.e(TAG, "can't get text");
            return true;
        }

        List<TextBlock> blocks = _text.getBlocks();
        if (null == blocks || blocks.size() == 0) {
            HiAILog.e(TAG, "can't get text blocks");
            return true;
        }

        List<TextLine> lines = blocks.get(0).getTextLines();
        if (null == lines || lines.size() == 0) {
            HiAILog.e(TAG, "can't get text lines.");
            return true;
        }
        return false;
    }
}
