/*
 * Receives the staged results of a document conversion: detected boundary, refined image,
 * super-resolution image and recognized text, or an error code.
 */
package com.huawei.hiai.vision.text;

import android.graphics.Bitmap;

import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.text.Text;

public interface SlideCallback {
    void onDocDetect(DocCoordinates docCoordinates);

    void onDocRefine(Bitmap converterBitmap);

    void onSuperResolution(Bitmap converterBitmap);

    void onTextRecognition(Text text);

    void onError(int errorCode);
}
