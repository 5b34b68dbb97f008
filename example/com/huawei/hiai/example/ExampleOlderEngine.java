package com.huawei.hiai.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiai.stub.AestheticsAnswers;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.barcode.BarcodeDetector;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.face.FaceAttributesDetector;
import com.huawei.hiai.vision.face.FaceCluster;
import com.huawei.hiai.vision.face.FaceComparator;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.face.FaceFeatureExtractor;
import com.huawei.hiai.vision.face.FaceLandMarkDetector;
import com.huawei.hiai.vision.face.FaceParsing;
import com.huawei.hiai.vision.face.HeadposeDetector;
import com.huawei.hiai.vision.image.detector.LabelDetector;
import com.huawei.hiai.vision.image.detector.MultiDetector;
import com.huawei.hiai.vision.image.detector.ShopSignDetector;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.video.VideoMultiDetector;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfo;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiDetectConfiguration;
import com.huawei.hiai.vision.visionkit.image.entity.ShopSignConfiguration;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.video.VideoFaceGroup;
import com.huawei.hiai.vision.visionkit.video.VideoMultiConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example on the older engine, which serves only the legacy services: the speech session on the
 * legacy action and the vision jobs through the legacy vision service, mostly by the deprecated
 * Frame API. It needs a process of its own, as the SDK keeps its engine connection in statics.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleOlderEngine {
    private static final Gson GSON = new Gson();

    @Test
    public void run() throws Exception {
        EngineApp.install(EngineApp.LEGACY_VERSION_CODE);
        Context context = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        speech(context);
        VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
                print("vision connected");
            }

            @Override
            public void onServiceDisconnect() {
                print("vision disconnected");
            }
        });
        ShadowLooper.idleMainLooper();
        faces(context);
        faceJobs(context);
        text(context);
        images(context);
        video(context);
        barcode(context);
        VisionBase.destroy();
    }

    private static void print(String line) {
        System.out.println(line);
    }

    /** A white picture with one filled box. */
    private static Bitmap picture(int width, int height, int color, Rect box) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawRect(box, paint);
        return bitmap;
    }

    private static Frame frame(Bitmap bitmap) {
        Frame frame = new Frame();
        frame.setBitmap(bitmap);
        return frame;
    }

    /** One speech session on the legacy action, fed 0.2 s of a 440 Hz tone and 0.2 s of silence. */
    private static void speech(Context context) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        Bundle[] results = new Bundle[1];
        boolean[] ended = new boolean[1];
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), new AsrListener() {
            @Override public void onInit(Bundle data) { calls.add("onInit"); }
            @Override public void onBeginningOfSpeech() { calls.add("onBeginningOfSpeech"); }
            @Override public void onRmsChanged(float rmsdB) { calls.add("onRmsChanged " + rmsdB); }
            @Override public void onBufferReceived(byte[] buffer) { calls.add("onBufferReceived"); }
            @Override public void onEndOfSpeech() { calls.add("onEndOfSpeech"); }
            @Override public void onError(int error) { calls.add("onError " + error); ended[0] = true; }
            @Override public void onResults(Bundle bundle) { calls.add("onResults"); results[0] = bundle; }
            @Override public void onPartialResults(Bundle bundle) { calls.add("onPartialResults"); }
            @Override public void onEnd() { calls.add("onEnd"); ended[0] = true; }
            @Override public void onEvent(int type, Bundle data) { calls.add("onEvent " + type); }
            @Override public void onLexiconUpdated(String type, int error) { calls.add("onLexiconUpdated"); }
            @Override public void onRecordStart() { calls.add("onRecordStart"); }
            @Override public void onRecordEnd() { calls.add("onRecordEnd"); }
        });
        Example.session(asr, ended);
        print("asr (legacy action): " + calls + " " + results[0]);
    }

    /** The engine's version and a drawn face, by the VisionImage API and the deprecated Frame API. */
    private static void faces(Context context) {
        FaceDetector detector = new FaceDetector(context);
        print("version: " + detector.getVersionInfo());
        Bitmap picture = picture(640, 480, Color.rgb(224, 172, 105), new Rect(220, 100, 420, 360));
        List<Face> faces = new ArrayList<>();
        int code = detector.detect(VisionImage.fromBitmap(picture), faces, null);
        print("faces: " + code + " " + GSON.toJson(faces));
        print("faces (frame): " + detector.detect(frame(picture), null));
    }

    /** The other face jobs by the Frame API on two drawn faces (400x300, so 3:4 for the head pose). */
    private static void faceJobs(Context context) {
        int skin = Color.rgb(200, 150, 120);
        Frame one = frame(picture(400, 300, skin, new Rect(100, 80, 200, 220)));
        Frame two = frame(picture(400, 300, skin, new Rect(220, 60, 320, 200)));
        FaceAttributesDetector attributes = new FaceAttributesDetector(context);
        JSONObject json = attributes.detectFaceAttributes(one, null);
        print("face attributes: " + GSON.toJson(attributes.convertResultEx(json)));
        FaceLandMarkDetector landmarks = new FaceLandMarkDetector(context);
        print("face landmarks: " + GSON.toJson(landmarks.convertResult(landmarks.detectLandMark(one, null))));
        HeadposeDetector headpose = new HeadposeDetector(context);
        print("head pose: " + GSON.toJson(headpose.convertResult(headpose.detect(one, null))));
        ImageResult parsing = new FaceParsing(context).doFaceParsing(one, null);
        print("face parsing: " + parsing.getResultCode() + " mask " + parsing.getBitmap().getWidth() + "x"
                + parsing.getBitmap().getHeight());
        FaceComparator comparator = new FaceComparator(context);
        FaceCompareResult same = comparator.convertResult(comparator.faceCompare(one, two, null));
        print("face compare: same person " + same.isSamePerson() + ", score " + same.getSocre());
        FaceDetector detector = new FaceDetector(context);
        FaceFeatureConfiguration configuration = new FaceFeatureConfiguration();
        configuration.setFaces(detector.convertResult(detector.detect(one, null)));
        FaceFeatureExtractor extractor = new FaceFeatureExtractor(context);
        extractor.setFaceFeatureConfiguration(configuration);
        List<FaceFeature> features = extractor.convertResult(extractor.extract(one, null));
        print("face features: " + GSON.toJson(features));
        List<FaceInfo> infos = new ArrayList<>();
        for (String id : new String[] {"a", "b"}) {
            FaceInfo info = new FaceInfo();
            info.setFaceId(id);
            info.setFeature(features.get(0).getFeature());
            infos.add(info);
        }
        FaceInfoGroup group = new FaceInfoGroup();
        group.setGroupId(FaceInfoGroup.UNCLUSTERED_GROUP);
        group.setFaceInfos(infos);
        FaceClusterConfiguration clusterConfiguration = new FaceClusterConfiguration();
        clusterConfiguration.setGroups(new ArrayList<>(Arrays.asList(group)));
        FaceCluster cluster = new FaceCluster(context);
        cluster.setFaceClusterConfiguration(clusterConfiguration);
        print("face clusters: " + GSON.toJson(cluster.convertResult(cluster.cluster())));
    }

    /** Reads two drawn lines of bars by the deprecated Frame API. */
    private static void text(Context context) {
        Bitmap page = picture(400, 300, Color.rgb(20, 40, 120), new Rect(40, 50, 240, 70));
        Paint ink = new Paint();
        ink.setColor(Color.rgb(20, 40, 120));
        new Canvas(page).drawRect(new Rect(40, 90, 300, 110), ink);
        TextDetector detector = new TextDetector(context);
        JSONObject json = detector.detect(frame(page), null);
        Text text = detector.convertResult(json);
        print("text (frame): " + detector.getResultCode(json) + " block " + text.getBlocks().get(0).getRect()
                .toShortString() + ": " + text.getValue().replace("\n", " | "));
    }

    /** Shop signs, labels and a multi-detection, each on a drawn Frame. */
    private static void images(Context context) {
        ShopSignDetector shopSigns = new ShopSignDetector(context);
        shopSigns.setShopSignConfiguration(new ShopSignConfiguration());
        Frame sign = frame(picture(300, 200, Color.BLACK, new Rect(30, 20, 270, 60)));
        print("shop signs: " + GSON.toJson(shopSigns.convertResult(shopSigns.detect(sign, null))));
        LabelDetector labels = new LabelDetector(context);
        Frame box = frame(picture(400, 300, Color.rgb(40, 60, 210), new Rect(100, 75, 300, 225)));
        print("labels (frame): " + GSON.toJson(labels.convertResult(labels.detect(box, null))));
        MultiDetector multi = new MultiDetector(context);
        MultiDetectConfiguration configuration = new MultiDetectConfiguration();
        List<String> tasks = Arrays.asList("label", "faces", "common_text", "aestheticsScore");
        configuration.setTaskList(tasks);
        multi.setMultiDetectConfiguration(configuration);
        JSONObject result = multi.detect(frame(picture(300, 200, Color.rgb(220, 150, 120),
                new Rect(50, 40, 150, 160))), null);
        StringBuilder line = new StringBuilder("multi-detection:");
        for (String task : tasks) {
            Object value = multi.convertResult(result, task);
            line.append(' ').append(task).append(' ').append(GSON.toJson(value));
        }
        print(line.toString());
    }

    /** Faces and scores of a made six-second video whose frames at 334 and 668 ms show a face; then stops. */
    private static void video(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "older.mp4");
        byte[] bytes = new byte[4096];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i / 16);
        }
        Files.write(file.toPath(), bytes);
        AestheticsAnswers.describeVideo(file, 6000, 640, 360);
        Bitmap shot = picture(640, 360, Color.rgb(200, 150, 120), new Rect(200, 80, 320, 240));
        AestheticsAnswers.describeFrame(file, 334, shot);
        AestheticsAnswers.describeFrame(file, 668, shot);
        Video video = new Video();
        video.setPath(file.getPath());
        VideoMultiConfiguration configuration = new VideoMultiConfiguration();
        configuration.setTaskList(Arrays.asList("faces", "aestheticsScoreList"));
        VideoMultiDetector detector = new VideoMultiDetector(context);
        detector.setVideoMultiConfiguration(configuration);
        JSONObject result = detector.detect(video, null);
        List<VideoFaceGroup> groups = detector.convertResult(result, "faces");
        List<AestheticsScore> scores = detector.convertResult(result, "aestheticsScoreList");
        print("video multi-detection: " + detector.getResultCode(result) + " faces " + GSON.toJson(groups)
                + ", " + scores.size() + " scores, first " + scores.get(0).getScore() + "; stop "
                + detector.stopDetect());
    }

    /** Decodes a QR code that zxing encodes, by the deprecated Frame API. */
    private static void barcode(Context context) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/hiai", BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        BarcodeDetector detector = new BarcodeDetector(context);
        JSONObject json = detector.detect(frame(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888)), null);
        print("barcodes (frame): " + json.optInt("resultCode") + ", url "
                + detector.convertResult(json).get(0).getUrl().getUrl());
    }
}
