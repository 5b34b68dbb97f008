/*
 * Stand-in of the engine app's speech recognition service (IAsrService), for Robolectric runs: not
 * a recognizer. It measures the 16-bit PCM written to it and answers with its levels and a summary
 * of the audio (duration, sample count, mean level, voiced or silent).
 */
package com.huawei.hiai.stub;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hiai.asr.IAsrListener;
import com.huawei.hiai.asr.IAsrService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The speech recognition service of the stand-in engine. Audio is taken as 16 kHz mono 16-bit
 * little-endian PCM; each listener has its own session.
 */
public class StubAsrService extends IAsrService.Stub {
    /** Result key: the SDK version that the SDK put into the init intent (int). */
    public static final String KEY_SDK_VERSION = "sdk_version";

    /** Result key: the sample rate the service assumes (int). */
    public static final String KEY_SAMPLE_RATE = "sample_rate";

    /** Result key: the number of samples received (long). */
    public static final String KEY_SAMPLE_COUNT = "sample_count";

    /** Result key: the duration of the audio received, in milliseconds (long). */
    public static final String KEY_DURATION_MS = "duration_ms";

    /** Result key: the RMS level of all the audio received, in dB full scale (float). */
    public static final String KEY_LEVEL_DB = "level_db";

    /** Result key: the number of buffers whose level reaches {@link #VOICED_LEVEL_DB} (int). */
    public static final String KEY_VOICED_BUFFERS = "voiced_buffers";

    /** Result key: the number of buffers below {@link #VOICED_LEVEL_DB} (int). */
    public static final String KEY_SILENT_BUFFERS = "silent_buffers";

    /** Result key: whether any buffer was voiced (boolean). */
    public static final String KEY_VOICED = "voiced";

    /** Intent extra of startVoiceDetect: the PCM to examine (byte[]). */
    public static final String EXTRA_PCM = "pcm";

    /** Intent extra of updateLexicon: the lexicon's type, handed back in onLexiconUpdated. */
    public static final String EXTRA_LEXICON_TYPE = "lexicon_type";

    /** The sample rate of the PCM written to the service. */
    public static final int SAMPLE_RATE = 16000;

    /** The level from which a buffer counts as voiced, in dB full scale. */
    public static final float VOICED_LEVEL_DB = -45f;

    /** The highest SDK version this service serves. */
    private static final int SERVER_VERSION = 2;

    private static final String SDK_VERSION_NAME = "com.huawei.hiai.asr.sdk.version";

    private final Map<IBinder, Session> mSessions = new HashMap<>();

    /** Done when the last posted callback has run; callbacks keep their order, as oneway calls do. */
    private CountDownLatch mLast = new CountDownLatch(0);

    @Override
    public synchronized void init(Intent intent, IAsrListener listener) {
        mSessions.put(listener.asBinder(), new Session());
        Bundle params = new Bundle();
        params.putInt(KEY_SDK_VERSION, intent.getIntExtra(SDK_VERSION_NAME, 0));
        params.putInt(KEY_SAMPLE_RATE, SAMPLE_RATE);
        post(() -> listener.onInit(params));
    }

    @Override
    public synchronized void startListening(Intent recognizerIntent, IAsrListener listener) {
        mSessions.put(listener.asBinder(), new Session());
        post(listener::onRecordStart);
        post(listener::onBeginningOfSpeech);
    }

    @Override
    public synchronized void writePcm(byte[] buffer, int length, IAsrListener listener) {
        Session session = mSessions.computeIfAbsent(listener.asBinder(), key -> new Session());
        float level = session.add(buffer, Math.min(length, buffer.length));
        Bundle partial = session.toBundle();
        post(() -> listener.onRmsChanged(level));
        post(() -> listener.onPartialResults(partial));
    }

    @Override
    public synchronized void stopListening(IAsrListener listener) {
        Session session = mSessions.remove(listener.asBinder());
        Bundle results = (session != null ? session : new Session()).toBundle();
        post(listener::onEndOfSpeech);
        post(() -> listener.onResults(results));
        post(listener::onEnd);
    }

    @Override
    public synchronized void cancel(IAsrListener listener) {
        if (mSessions.remove(listener.asBinder()) != null) {
            post(listener::onEnd);
        }
    }

    @Override
    public synchronized void destroy(IAsrListener listener) {
        mSessions.remove(listener.asBinder());
    }

    @Override
    public boolean checkServerVersion(int sdkVersionCode) {
        return sdkVersionCode <= SERVER_VERSION;
    }

    @Override
    public synchronized void updateLexicon(Intent recognizerIntent, IAsrListener listener) {
        String type = recognizerIntent.getStringExtra(EXTRA_LEXICON_TYPE);
        post(() -> listener.onLexiconUpdated(type, 0));
    }

    @Override
    public synchronized void startVoiceDetect(Intent recognizerIntent, IAsrListener listener) {
        Session session = new Session();
        byte[] pcm = recognizerIntent == null ? null : recognizerIntent.getByteArrayExtra(EXTRA_PCM);
        if (pcm != null) {
            session.add(pcm, pcm.length);
        }
        Bundle results = session.toBundle();
        post(() -> listener.onResults(results));
    }

    @Override
    public void cancelVoiceDetect(IAsrListener listener) {
        // Detection answers at once, so there is nothing left to cancel.
    }

    /**
     * Runs the callback through {@link Async} after every callback posted before it.
     */
    private void post(Async.Call call) {
        CountDownLatch previous = mLast;
        CountDownLatch done = new CountDownLatch(1);
        mLast = done;
        Async.run(() -> {
            try {
                previous.await();
                call.run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                done.countDown();
            }
        });
    }

    /**
     * The RMS level of 16-bit little-endian samples in dB full scale, from -90.3 (at most one
     * step of the 16-bit scale) up to 0.
     */
    private static float levelDb(double sumSquares, long samples) {
        double rms = samples == 0 ? 0 : Math.sqrt(sumSquares / samples);
        return (float) (20 * Math.log10(Math.max(rms, 1) / 32768));
    }

    /**
     * What one listener's audio has measured so far.
     */
    private static final class Session {
        private long mSamples;
        private double mSumSquares;
        private int mVoicedBuffers;
        private int mSilentBuffers;

        /** Adds one buffer's samples and returns its level. */
        float add(byte[] buffer, int length) {
            double sumSquares = 0;
            int samples = length / 2;
            for (int i = 0; i < samples; i++) {
                int sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                sumSquares += (double) sample * sample;
            }
            mSamples += samples;
            mSumSquares += sumSquares;
            float level = levelDb(sumSquares, samples);
            if (level >= VOICED_LEVEL_DB) {
                mVoicedBuffers++;
            } else {
                mSilentBuffers++;
            }
            return level;
        }

        Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_SAMPLE_COUNT, mSamples);
            bundle.putLong(KEY_DURATION_MS, mSamples * 1000 / SAMPLE_RATE);
            bundle.putFloat(KEY_LEVEL_DB, levelDb(mSumSquares, mSamples));
            bundle.putInt(KEY_VOICED_BUFFERS, mVoicedBuffers);
            bundle.putInt(KEY_SILENT_BUFFERS, mSilentBuffers);
            bundle.putBoolean(KEY_VOICED, mVoicedBuffers > 0);
            return bundle;
        }
    }
}
