package com.huawei.hiai.asr;

import com.huawei.hiai.asr.IAsrListener;

/**
 * The engine's speech recognition service. Every call names the listener that gets its callbacks.
 */
interface IAsrService {
    void init(in Intent intent, IAsrListener listener);

    void startListening(in Intent recognizerIntent, IAsrListener listener);

    void writePcm(in byte[] buffer, int length, IAsrListener listener);

    void stopListening(IAsrListener listener);

    void cancel(IAsrListener listener);

    void destroy(IAsrListener listener);

    boolean checkServerVersion(int sdkVersionCode);

    void updateLexicon(in Intent recognizerIntent, IAsrListener listener);

    void startVoiceDetect(in Intent recognizerIntent, IAsrListener listener);

    void cancelVoiceDetect(IAsrListener listener);
}
