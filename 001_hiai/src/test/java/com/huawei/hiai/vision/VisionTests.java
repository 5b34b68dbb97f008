package com.huawei.hiai.vision;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.huawei.hiai.stub.AestheticsAnswers;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * What the vision tests share: the connection to the engine, drawn pictures and a callback recorder.
 */
public final class VisionTests {
    /** The colour of a drawn face. */
    public static final int SKIN = Color.rgb(200, 150, 120);

    /**
     * Holds only static helpers and a nested class; never instantiated.
     */
    private VisionTests() {
    }

    /** Installs the engine app of this version, connects the SDK to it and returns the app's context. */
    public static Context connect(int versionCode) {
        EngineApp.install(versionCode);
        Context context = RuntimeEnvironment.getApplication();
        VisionBase.init(context, null);
        // Runs the main looper's queued tasks so the connection that init sets up is complete
        // before a detector is made.
        ShadowLooper.idleMainLooper();
        return context;
    }

    /** A white picture with the boxes filled in the colour. */
    public static Bitmap picture(int width, int height, int color, Rect... boxes) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
        // Boxes are filled in order, so a later box covers an earlier one where they overlap.
        for (Rect box : boxes) {
            new Canvas(bitmap).drawRect(box, paint);
        }
        return bitmap;
    }

    /** A frame holding the bitmap. */
    public static Frame frame(Bitmap bitmap) {
        Frame frame = new Frame();
        frame.setBitmap(bitmap);
        return frame;
    }

    /** A made video file whose bytes differ by name, described to the media framework. */
    public static Video video(Context context, String name, long durationMs) throws IOException {
        File file = new File(context.getCacheDir(), name + ".mp4");
        byte[] bytes = new byte[4096];
        for (int i = 0; i < bytes.length; i++) {
            // The pattern depends only on the name's length, so two names of equal length give the
            // same bytes.
            bytes[i] = (byte) (i * name.length() + i / 64);
        }
        Files.write(file.toPath(), bytes);
        AestheticsAnswers.describeVideo(file, durationMs, 640, 360);
        Video video = new Video();
        video.setPath(file.getPath());
        return video;
    }

    /** Asserts that a rect is the expected one, give or take the blur of scaling. */
    public static void assertNear(Rect expected, Rect actual, int slack) {
        // The int arguments widen to the double overload, so a difference of exactly slack still
        // passes.
        assertEquals(expected.left, actual.left, slack);
        assertEquals(expected.top, actual.top, slack);
        assertEquals(expected.right, actual.right, slack);
        assertEquals(expected.bottom, actual.bottom, slack);
    }

    /** Collects what a VisionCallback is given: results and error codes in order, the first as a future. */
    public static final class Delivered<T> extends CompletableFuture<T> implements VisionCallback<T> {
        /**
         * Every call is recorded here, including calls made after the future is already complete.
         */
        public final List<Object> events = new ArrayList<>();

        @Override
        public void onResult(T result) {
            events.add(result);
            // Only the first result or error settles the future; later calls leave it as it is.
            complete(result);
        }

        @Override
        public void onError(int errorCode) {
            events.add(errorCode);
            // A waiting get then throws an ExecutionException wrapping this error, so the test
            // fails showing the code.
            completeExceptionally(new AssertionError("error " + errorCode));
        }

        @Override
        public void onProcessing(float progress) {
        }
    }
}
