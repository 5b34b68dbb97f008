/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the text detectors.
 */
package com.huawei.hiai.stub;

/**
 * The text area of the stand-in vision engine.
 */
final class TextAnswers implements Answers {
}
