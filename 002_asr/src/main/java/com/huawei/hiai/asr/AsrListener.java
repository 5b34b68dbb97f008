/*
 * Callback contract for local speech recognition; AsrRecognizer's InternalHandle calls these on
 * the thread that called init, once for each message the recognition service or the SDK sends.
 */
package com.huawei.hiai.asr;

import android.os.Bundle;

/**
 * 本地语音识别回调接口
 */
public interface AsrListener {
    void onInit(Bundle data);

    void onBeginningOfSpeech();

    void onRmsChanged(float rmsdB);

    void onBufferReceived(byte[] buffer);

    void onEndOfSpeech();

    void onError(int error);

    void onResults(Bundle results);

    void onPartialResults(Bundle results);

    void onEnd();

    void onEvent(int eventType, Bundle data);

    void onLexiconUpdated(String lexiconType, int error);

    void onRecordStart();

    void onRecordEnd();
}
