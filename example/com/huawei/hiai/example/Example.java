package com.huawei.hiai.example;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.NLUConstants;
import com.huawei.hiai.stub.EngineApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK as an app uses it, with the stand-in engine app installed under Robolectric, which plays
 * the phone. Run it with the README's example command; it prints what the engine answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();

        NLUAPIService nlu = NLUAPIService.getInstance();
        nlu.init(context, code -> System.out.println("NLU init: " + code), true);
        ShadowLooper.idleMainLooper();
        String text = "{\"text\":\"今天天气真好!\"}";
        int local = NLUConstants.REQUEST_TYPE_LOCAL;
        System.out.println("NLU words: " + nlu.getWordSegment(text, local).getJsonRes());
        System.out.println("NLU pos: " + nlu.getWordPos(text, local).getJsonRes());
        Map<String, String> userWords = new HashMap<>();
        userWords.put("天气", "n");
        System.out.println("NLU user words: " + nlu.loadUserWord(userWords, false));
        System.out.println("NLU words: " + nlu.getWordSegmentWithUserWord(text, local).getJsonRes());
        System.out.println("NLU pos: " + nlu.getWordPosWithUserWord(text, local).getJsonRes());
        nlu.onDestroy();
        speech(context);
    }

    /**
     * One speech recognition session fed 16 kHz PCM: 0.2 s of a 440 Hz tone, then 0.2 s of silence.
     */
    private static void speech(Context context) throws InterruptedException {
        boolean[] ended = new boolean[1];
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), new AsrListener() {
            @Override public void onInit(Bundle data) { print("onInit " + data); }
            @Override public void onBeginningOfSpeech() { print("onBeginningOfSpeech"); }
            @Override public void onRmsChanged(float rmsdB) { print("onRmsChanged " + rmsdB + " dB"); }
            @Override public void onBufferReceived(byte[] buffer) { print("onBufferReceived"); }
            @Override public void onEndOfSpeech() { print("onEndOfSpeech"); }
            @Override public void onError(int error) { print("onError " + error); ended[0] = true; }
            @Override public void onResults(Bundle results) { print("onResults " + results); }
            @Override public void onPartialResults(Bundle results) { print("onPartialResults " + results); }
            @Override public void onEnd() { print("onEnd"); ended[0] = true; }
            @Override public void onEvent(int type, Bundle data) { print("onEvent " + type + " " + data); }
            @Override public void onLexiconUpdated(String type, int error) { print("onLexiconUpdated"); }
            @Override public void onRecordStart() { print("onRecordStart"); }
            @Override public void onRecordEnd() { print("onRecordEnd"); }
        });
        asr.startListening(new Intent());
        byte[] tone = new byte[6400];
        for (int i = 0; i < tone.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        asr.writePcm(tone, tone.length);
        asr.writePcm(new byte[6400], 6400);
        asr.stopListening();
        // Callbacks arrive on the main looper, the looper of the thread that called init.
        for (int i = 0; i < 500 && !ended[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        asr.destroy();
    }

    private static void print(String line) {
        System.out.println("asr: " + line);
    }
}
