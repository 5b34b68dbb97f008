/*
 * Part of the stand-in engine app for Robolectric runs: the answers of labels, scenes, place landmarks, shop signs, multi-detection, multi-object and saliency.
 */
package com.huawei.hiai.stub;

/**
 * The image area of the stand-in vision engine.
 */
final class ImageAnswers implements Answers {
}
