/*
 * Drives AsrRecognizer against stub engines through a full listening session, a cancel, a lexicon
 * update, a missing engine and null arguments. A Recorder listener logs each callback in order,
 * with the levels, errors and bundles it receives, and notes any callback run off the main looper.
 * Tests feed PCM from tone and use waitFor to idle the main looper until an expected callback has
 * arrived, so callbacks posted to it can run. The session check runs once on the plugin engine and
 * once on the legacy engine.
 */
package com.huawei.hiai.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.stub.StubAsrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AsrRecognizerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh Recorder per test instance, so each test sees only its own callbacks.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void sessionOnPluginEngine() throws Exception {
        session(EngineApp.PLUGIN_VERSION_CODE);
    }

    @Test
    public void sessionOnLegacyEngine() throws Exception {
        session(EngineApp.LEGACY_VERSION_CODE);
    }

    private void session(int versionCode) throws Exception {
        // The engine must be installed before createAsrRecognizer, so the recognizer binds to this
        // version's stub.
        EngineApp.install(versionCode);
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), recorder);
        asr.startListening(new Intent());
        // Sends 1600 samples (3200 bytes) of sine, then 1600 samples of zeros. The stub counts one
        // voiced and one silent buffer, and the call order asserted below has one onRmsChanged and
        // one onPartialResults per buffer.
        asr.writePcm(tone(1600, 8000), 3200);
        asr.writePcm(new byte[3200], 3200);
        asr.stopListening();
        // Callbacks are delivered on the main looper, so the test must idle it until onEnd;
        // checking right after stopListening would see an incomplete list.
        waitFor(() -> recorder.has("onEnd"));

        assertEquals(Arrays.asList("onInit", "onRecordStart", "onBeginningOfSpeech",
                "onRmsChanged", "onPartialResults", "onRmsChanged", "onPartialResults",
                "onEndOfSpeech", "onResults", "onEnd"), recorder.calls);
        assertFalse("a callback ran off the init thread", recorder.offMainThread);
        assertEquals(2, recorder.init.getInt(StubAsrService.KEY_SDK_VERSION));
        // A sine of amplitude 8000 is at 20 log10(8000 / sqrt(2) / 32768); silence is at the floor.
        assertEquals(-15.26f, recorder.levels.get(0), 0.05f);
        // -90.31 equals 20 log10(1 / 32768), one quantisation step of 16-bit audio.
        assertEquals(-90.31f, recorder.levels.get(1), 0.05f);
        Bundle results = recorder.results;
        // 1600 voiced plus 1600 silent samples make 3200, which at 16 kHz is 3200 / 16000 = 0.2 s,
        // the 200 ms checked next.
        assertEquals(3200, results.getLong(StubAsrService.KEY_SAMPLE_COUNT));
        assertEquals(200, results.getLong(StubAsrService.KEY_DURATION_MS));
        // The overall level mixes both buffers. The sine's RMS of about 5657 over half the samples
        // gives an RMS of 4000 over all of them, and 20 log10(4000 / 32768) is about -18.27.
        assertEquals(-18.27f, results.getFloat(StubAsrService.KEY_LEVEL_DB), 0.05f);
        assertEquals(1, results.getInt(StubAsrService.KEY_VOICED_BUFFERS));
        assertEquals(1, results.getInt(StubAsrService.KEY_SILENT_BUFFERS));
        asr.destroy();
    }

    @Test
    public void cancelEndsWithoutResultsAndDestroyStopsLaterCalls() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), recorder);
        asr.startListening(new Intent());
        asr.writePcm(tone(800, 8000), 1600);
        asr.cancel();
        waitFor(() -> recorder.has("onEnd"));
        // A cancelled session still ends with onEnd but never reaches onResults.
        assertFalse(recorder.has("onResults"));

        asr.destroy();
        int count = recorder.calls.size();
        asr.startListening(new Intent());
        asr.stopListening();
        // The sleep lets any background work finish, and idling the looper then delivers anything
        // it posted. After destroy, the callback count must still be unchanged.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(count, recorder.calls.size());
    }

    @Test
    public void updateLexicon() throws Exception {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), recorder);
        asr.updateLexicon(new Intent().putExtra(StubAsrService.EXTRA_LEXICON_TYPE, "contacts"));
        waitFor(() -> recorder.has("onLexiconUpdated"));
        // The listener stores the lexicon type and the error code joined by a space, so "contacts
        // 0" means the update for "contacts" reported 0.
        assertEquals("contacts 0", recorder.lexicon);
        asr.destroy();
    }

    @Test
    public void noEngineReportsNotConnected() throws Exception {
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), recorder);
        // No engine is installed in this test, so init must report an error instead of onInit. The
        // only code expected is 5.
        waitFor(() -> recorder.has("onError"));
        assertEquals(Arrays.asList(5), recorder.errors);
        asr.destroy();
    }

    @Test
    public void nullArgumentsAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> AsrRecognizer.createAsrRecognizer(null));
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        assertThrows(IllegalArgumentException.class, () -> asr.startListening(null));
        assertThrows(IllegalArgumentException.class, () -> asr.updateLexicon(null));
    }

    /** 16-bit little-endian PCM of a 440 Hz sine at 16 kHz. */
    static byte[] tone(int samples, int amplitude) {
        // Two bytes per sample; with amplitude at most 32767 every rounded sample fits in a short.
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) Math.round(amplitude * Math.sin(2 * Math.PI * 440 * i / 16000));
            // Little-endian order: the cast keeps the low 8 bits first, then the shift by 8 puts
            // the high byte second.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is five seconds from now. Each pass idles the main looper so posted
        // callbacks run, then sleeps 5 ms so background threads can progress.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /**
     * Records every AsrListener callback by name, in arrival order, which the session test
     * compares as a whole list.
     */
    private static final class Recorder implements AsrListener {
        final List<String> calls = new ArrayList<>();
        final List<Float> levels = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        boolean offMainThread;
        Bundle init;
        Bundle results;
        String lexicon;

        boolean has(String call) {
            return calls.contains(call);
        }

        private void add(String call) {
            // The flag only ever turns on: one callback off the main looper keeps it true for the
            // rest of the test.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            calls.add(call);
        }

        @Override
        public void onInit(Bundle data) {
            init = data;
            add("onInit");
        }

        @Override
        public void onBeginningOfSpeech() {
            add("onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            levels.add(rmsdB);
            add("onRmsChanged");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            add("onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            add("onEndOfSpeech");
        }

        @Override
        public void onError(int error) {
            errors.add(error);
            add("onError");
        }

        @Override
        public void onResults(Bundle data) {
            results = data;
            add("onResults");
        }

        @Override
        public void onPartialResults(Bundle data) {
            add("onPartialResults");
        }

        @Override
        public void onEnd() {
            add("onEnd");
        }

        @Override
        public void onEvent(int eventType, Bundle data) {
            add("onEvent");
        }

        @Override
        public void onLexiconUpdated(String lexiconType, int error) {
            lexicon = lexiconType + " " + error;
            add("onLexiconUpdated");
        }

        @Override
        public void onRecordStart() {
            add("onRecordStart");
        }

        @Override
        public void onRecordEnd() {
            add("onRecordEnd");
        }
    }
}
