/*
 * Callbacks that VoiceRecognizer delivers for voice detection: the final results or an error code.
 */
package com.huawei.hiai.asr;

import android.os.Bundle;

public interface VoiceListener {

    void onResults(Bundle results);    

    void onError(int error);
}
