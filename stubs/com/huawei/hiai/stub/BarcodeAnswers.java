/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the barcode detectors.
 */
package com.huawei.hiai.stub;

/**
 * The barcode area of the stand-in vision engine.
 */
final class BarcodeAnswers implements Answers {
}
