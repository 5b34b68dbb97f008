/*
 * Runs each SDK area once on input built in code and prints one line per job. Face, barcode and
 * text detection run on bitmaps drawn here, then come word segmentation, a speech session and a
 * translation response sent through a Parcel. The engine app is installed and VisionBase
 * initialised before any detector is built, and VisionBase is destroyed last. Each init is
 * followed by idleMainLooper, which runs the work queued on the main looper before the next call.
 */
package com.huawei.hiai.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.NLUConstants;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.translation.IDesTextBean;
import com.huawei.hiai.translation.ITranslationRequest;
import com.huawei.hiai.translation.ITranslationResponse;
import com.huawei.hiai.vision.barcode.BarcodeDetector;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SDK as an app uses it, with the stand-in engine app installed under Robolectric, which plays
 * the phone. Run it with the README's example command; it prints one line for each job.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Installed first, so that it is present when VisionBase.init runs.
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        VisionBase.init(context, null);
        // Runs the tasks that init left on the main looper before any detector is built.
        ShadowLooper.idleMainLooper();

        // A face: a skin-coloured oval on white.
        Bitmap picture = blank(640, 480);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 105));
        // The oval spans 200 by 260 pixels inside the 640 by 480 white bitmap.
        new Canvas(picture).drawOval(220, 100, 420, 360, paint);
        List<Face> faces = new ArrayList<>();
        int code = new FaceDetector(context).detect(VisionImage.fromBitmap(picture), faces, null);
        // faces.get(0) throws when the list comes back empty, so a missed face ends the run here.
        System.out.println("face: " + code + ", " + faces.size() + " found at " + faces.get(0).getFaceRect());

        // A QR code of a URL, drawn from zxing's matrix.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/hiai", BarcodeFormat.QR_CODE, 240, 240);
        // Same size as the matrix asked of zxing, so each matrix cell maps to one pixel.
        Bitmap qr = blank(240, 240);
        // Walks the matrix in row order: x is i % 240 and y is i / 240, so i = 481 is the cell at
        // x 1, y 2. Only dark cells are painted, and the rest stay white from blank.
        for (int i = 0; i < 240 * 240; i++) {
            if (matrix.get(i % 240, i / 240)) {
                qr.setPixel(i % 240, i / 240, Color.BLACK);
            }
        }
        List<Barcode> barcodes = new ArrayList<>();
        code = new BarcodeDetector(context).detect(VisionImage.fromBitmap(qr), barcodes, null);
        // Reads the first code as a URL, as the encoded text is one.
        System.out.println("barcode: " + code + ", " + barcodes.get(0).getUrl().getUrl());

        // A page with two lines of ink.
        Bitmap page = blank(480, 320);
        paint.setColor(Color.rgb(20, 40, 120));
        // Two bars of ink, 300 by 24 and 360 by 24 pixels, take the place of two lines of text.
        new Canvas(page).drawRect(60, 80, 360, 104, paint);
        new Canvas(page).drawRect(60, 130, 420, 154, paint);
        Text text = new Text();
        code = new TextDetector(context).detect(VisionImage.fromBitmap(page), text, null);
        // Line breaks between recognised lines become " | " so the result prints on one line.
        System.out.println("text: " + code + ", " + text.getValue().replace("\n", " | "));

        NLUAPIService nlu = NLUAPIService.getInstance();
        // The empty callback ignores the init result, and the idle below runs what init queued.
        nlu.init(context, result -> { }, true);
        ShadowLooper.idleMainLooper();
        // The request is a JSON object with the text under "text", and REQUEST_TYPE_LOCAL asks for
        // the local engine.
        System.out.println("words: " + nlu.getWordSegment("{\"text\":\"今天天气真好!\"}",
                NLUConstants.REQUEST_TYPE_LOCAL).getJsonRes());
        // Ends the service after its single request.
        nlu.onDestroy();

        System.out.println("speech: " + speech(context));

        ITranslationResponse response = new ITranslationResponse();
        response.setRequest(new ITranslationRequest("早上好"));
        response.setDesTexts(Arrays.asList(new IDesTextBean("Good morning")));
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing left the position at the end and reading from there
        // would find no data.
        parcel.setDataPosition(0);
        ITranslationResponse copy = ITranslationResponse.CREATOR.createFromParcel(parcel);
        // The copy is already built, so the parcel can go back to the pool.
        parcel.recycle();
        System.out.println("translation: " + copy.getRequest().getText() + " -> "
                + copy.getDesTexts().get(0).getText());

        // Last, after every detector has run.
        VisionBase.destroy();
    }

    /** One speech session fed 0.2 s of a 440 Hz tone at 16 kHz and 0.2 s of silence: its results. */
    private static Bundle speech(Context context) throws InterruptedException {
        // One-slot arrays let the listener, an anonymous class, set values that this method then
        // reads.
        Bundle[] results = new Bundle[1];
        boolean[] ended = new boolean[1];
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), new AsrListener() {
            @Override public void onInit(Bundle data) { }
            @Override public void onBeginningOfSpeech() { }
            @Override public void onRmsChanged(float rmsdB) { }
            @Override public void onBufferReceived(byte[] buffer) { }
            @Override public void onEndOfSpeech() { }
            // An error also ends the wait, leaving results[0] null.
            @Override public void onError(int error) { ended[0] = true; }
            @Override public void onResults(Bundle bundle) { results[0] = bundle; }
            @Override public void onPartialResults(Bundle bundle) { }
            @Override public void onEnd() { ended[0] = true; }
            @Override public void onEvent(int type, Bundle data) { }
            @Override public void onLexiconUpdated(String type, int error) { }
            @Override public void onRecordStart() { }
            @Override public void onRecordEnd() { }
        });
        asr.startListening(new Intent());
        // 6400 bytes hold 3200 16-bit samples, 0.2 s at 16 kHz.
        byte[] tone = new byte[6400];
        for (int i = 0; i < tone.length / 2; i++) {
            // Amplitude 8000 out of 32767; for i = 4 the phase is 2π·0.11 ≈ 0.691 rad, giving
            // 5099.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            // Little-endian: low byte first, so 5099 is stored as (byte) 235 and then 19.
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        asr.writePcm(tone, tone.length);
        // An all-zero buffer of the same size is the 0.2 s of silence.
        asr.writePcm(new byte[6400], 6400);
        asr.stopListening();
        // Callbacks arrive on the main looper, the looper of the thread that called init.
        for (int i = 0; i < 500 && !ended[0]; i++) {
            // At most 500 rounds of about 10 ms each, roughly 5 s, before the wait ends without
            // onEnd or onError.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        asr.destroy();
        // Null when no onResults arrived before the wait ended.
        return results[0];
    }

    private static Bitmap blank(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // White ground, so the drawn shapes and QR cells are the only dark pixels.
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
