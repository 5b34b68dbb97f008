/*
 * Part of the stand-in engine app for Robolectric runs: the answers of pose estimation, image classification, segmentation and document detection.
 */
package com.huawei.hiai.stub;

/**
 * The segmentation area (pose, classifier, segmentation, documents) of the stand-in vision engine.
 */
final class SegmentationAnswers implements Answers {
}
