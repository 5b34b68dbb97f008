/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the aesthetics and video detectors.
 */
package com.huawei.hiai.stub;

/**
 * The aesthetics area of the stand-in vision engine.
 */
final class AestheticsAnswers implements Answers {
}
