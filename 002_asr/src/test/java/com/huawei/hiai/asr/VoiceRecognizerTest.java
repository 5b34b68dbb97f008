/*
 * Checks VoiceRecognizer's one-shot detection against the plugin stub, and what happens once it
 * has no engine. The PCM to judge is passed as an Intent extra. Each result or error is logged as
 * a string with the callback's thread name, and the test reads it back once waitFor sees a first
 * entry. Cancel and destroy must stop any later startDetect from producing callbacks.
 */
package com.huawei.hiai.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.stub.StubAsrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognizerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Each callback as "thread name: callback", with the results Bundle's voiced flag and sample count. */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    private final VoiceListener listener = new VoiceListener() {
        @Override
        public void onResults(Bundle results) {
            calls.add(Thread.currentThread().getName() + ": results "
                    + results.getBoolean(StubAsrService.KEY_VOICED) + " "
                    + results.getLong(StubAsrService.KEY_SAMPLE_COUNT));
        }

        @Override
        public void onError(int error) {
            calls.add(Thread.currentThread().getName() + ": error " + error);
        }
    };

    @Test
    public void detectCancelAndDestroy() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        VoiceRecognizer voice = new VoiceRecognizer(context);
        voice.startDetect(new Intent().putExtra(StubAsrService.EXTRA_PCM,
                AsrRecognizerTest.tone(1600, 8000)), listener);
        AsrRecognizerTest.waitFor(() -> !calls.isEmpty());
        // The expected thread name is "VoiceRecognizer". "true 1600" means the stub judged the
        // sine voiced and counted its 1600 samples.
        assertEquals("VoiceRecognizer: results true 1600", calls.get(0));

        voice.canceDetect();
        voice.destroy();
        voice.startDetect(new Intent(), listener);
        // Waits for any late callback from the startDetect made after destroy; the list must still
        // hold only the first result.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());
    }

    @Test
    public void noEngineReportsNotConnected() throws Exception {
        VoiceRecognizer voice = new VoiceRecognizer(context);
        voice.startDetect(new Intent(), listener);
        AsrRecognizerTest.waitFor(() -> !calls.isEmpty());
        // Passes the entry itself as the failure message. With no engine installed, the error
        // reported is expected to be 5.
        assertTrue(calls.get(0), calls.get(0).endsWith("error 5"));
        voice.destroy();
    }
}
