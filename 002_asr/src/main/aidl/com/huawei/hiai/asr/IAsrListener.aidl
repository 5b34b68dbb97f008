package com.huawei.hiai.asr;

/**
 * Callbacks of the speech recognition service.
 */
interface IAsrListener {
    void onBeginningOfSpeech();

    void onBufferReceived(in byte[] buffer);

    void onEndOfSpeech();

    void onRecordEnd();

    void onError(int error);

    void onInit(in Bundle params);

    void onRecordStart();

    void onResults(in Bundle results);

    void onPartialResults(in Bundle results);

    void onRmsChanged(float rmsdB);

    void onEnd();

    void onEvent(int eventType, in Bundle params);

    void onLexiconUpdated(String lexiconType, int error);
}
