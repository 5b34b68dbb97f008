/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the image detectors.
 */
package com.huawei.hiai.stub;

/**
 * The image area of the stand-in vision engine.
 */
final class ImageAnswers implements Answers {
}
