package com.huawei.hiai.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.NLUConstants;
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
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.image.detector.LabelDetector;
import com.huawei.hiai.vision.image.docrefine.DocRefine;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfo;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.TextLine;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
        vision(context);
        barcode(context);
        documents(context);
        aesthetics(context);
        faceJobs(context);
        text(context);
        labels(context);
    }

    /**
     * Connects to the vision engine and finds the face in a drawn picture.
     */
    private static void vision(Context context) {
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
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 105));
        new Canvas(picture).drawOval(new RectF(220, 100, 420, 360), skin);
        List<Face> faces = new ArrayList<>();
        int code = new FaceDetector(context).detect(VisionImage.fromBitmap(picture), faces, null);
        print("faces: " + code + " " + new Gson().toJson(faces));
    }

    /**
     * One speech recognition session fed 16 kHz PCM: 0.2 s of a 440 Hz tone, then 0.2 s of silence.
     */
    private static void speech(Context context) throws InterruptedException {
        boolean[] ended = new boolean[1];
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), new AsrListener() {
            @Override public void onInit(Bundle data) { print("asr: onInit " + data); }
            @Override public void onBeginningOfSpeech() { print("asr: onBeginningOfSpeech"); }
            @Override public void onRmsChanged(float rmsdB) { print("asr: onRmsChanged " + rmsdB + " dB"); }
            @Override public void onBufferReceived(byte[] buffer) { print("asr: onBufferReceived"); }
            @Override public void onEndOfSpeech() { print("asr: onEndOfSpeech"); }
            @Override public void onError(int error) { print("asr: onError " + error); ended[0] = true; }
            @Override public void onResults(Bundle results) { print("asr: onResults " + results); }
            @Override public void onPartialResults(Bundle results) { print("asr: onPartialResults " + results); }
            @Override public void onEnd() { print("asr: onEnd"); ended[0] = true; }
            @Override public void onEvent(int type, Bundle data) { print("asr: onEvent " + type + " " + data); }
            @Override public void onLexiconUpdated(String type, int error) { print("asr: onLexiconUpdated"); }
            @Override public void onRecordStart() { print("asr: onRecordStart"); }
            @Override public void onRecordEnd() { print("asr: onRecordEnd"); }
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
        System.out.println(line);
    }

    /**
     * Encodes a URL as a QR code with zxing, draws it and decodes it with the barcode detector.
     */
    private static void barcode(Context context) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/hiai", BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        Bitmap code = Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888);
        List<Barcode> barcodes = new ArrayList<>();
        int result = new BarcodeDetector(context).detect(VisionImage.fromBitmap(code), barcodes, null);
        print("barcodes: " + result + ", " + barcodes.size() + " found");
        for (Barcode barcode : barcodes) {
            print("barcode: type " + barcode.getContentTypes()[0] + " url " + barcode.getUrl().getUrl());
        }
    }

    /**
     * Finds a page drawn on white and prints its corners, clockwise from the top left.
     */
    private static void documents(Context context) {
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint paper = new Paint();
        paper.setColor(Color.rgb(150, 150, 140));
        new Canvas(photo).drawRect(120, 80, 680, 520, paper);
        DocCoordinates corners = new DocCoordinates();
        int code = new DocRefine(context).docDetect(VisionImage.fromBitmap(photo), corners, null);
        print("document: " + code + " " + corners.getTopLeft() + " " + corners.getTopRight() + " "
                + corners.getBottomRight() + " " + corners.getBottomLeft());
    }

    /**
     * The aesthetics score of a drawn picture; then a made six-second video (its duration and size
     * given to Robolectric's media framework): its scores and its live cover.
     */
    private static void aesthetics(Context context) throws IOException {
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 120, 220));
        new Canvas(picture).drawCircle(160, 120, 80, paint);
        AestheticsScoreDetector detector = new AestheticsScoreDetector(context);
        AestheticsScore score = new AestheticsScore();
        int code = detector.detectImage(VisionImage.fromBitmap(picture), score, null);
        print("aesthetics score: " + code + " " + score.getScore());

        File file = new File(context.getCacheDir(), "example.mp4");
        Files.write(file.toPath(), "a stand-in for the bytes of a six-second video".getBytes());
        AestheticsAnswers.describeVideo(file, 6000, 640, 360);
        Video video = new Video();
        video.setPath(file.getPath());
        List<AestheticsScore> scores = new ArrayList<>();
        code = detector.detectVideo(video, scores, null);
        print("video scores: " + code + " " + scores.size() + ", first " + scores.get(0).getScore());
        AEVideoResult cover = new AEVideoResult();
        code = detector.getCover(new String[] {file.getPath()}, cover, 131094, null);
        print("live cover (ms): " + code + " " + cover.getVideoLiveCover());
    }

    /**
     * The other face jobs on two drawn faces (640x480, so also 3:4 for the head pose): their
     * comparison, then attributes, landmarks, head pose, parsing, features and clustering.
     */
    private static void faceJobs(Context context) {
        VisionImage[] pictures = new VisionImage[2];
        for (int i = 0; i < 2; i++) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
            Paint skin = new Paint();
            skin.setColor(Color.rgb(224, 172, 105));
            new Canvas(picture).drawOval(new RectF(120 + 200 * i, 100, 320 + 200 * i, 360), skin);
            pictures[i] = VisionImage.fromBitmap(picture);
        }
        Gson gson = new Gson();
        FaceCompareResult same = new FaceCompareResult();
        int code = new FaceComparator(context).faceCompare(pictures[0], pictures[1], same, null);
        print("face compare: " + code + " same person " + same.isSamePerson() + ", score " + same.getSocre());
        List<FaceAttributesInfo> attributes = new ArrayList<>();
        code = new FaceAttributesDetector(context).detectFaceAttributes(pictures[0], attributes, null);
        print("face attributes: " + code + " " + gson.toJson(attributes));
        List<FaceLandmark> landmarks = new ArrayList<>();
        code = new FaceLandMarkDetector(context).detectLandMark(pictures[0], landmarks, null);
        print("face landmarks: " + code + " " + gson.toJson(landmarks));
        HeadPoseResult pose = new HeadPoseResult();
        code = new HeadposeDetector(context).detect(pictures[0], pose, null);
        print("head pose: " + code + " " + pose.getHeadpose() + " degrees, confidence " + pose.getConfidence());
        ImageResult parsing = new ImageResult();
        code = new FaceParsing(context).doFaceParsing(pictures[0], parsing, null);
        Bitmap mask = parsing.getBitmap();
        print("face parsing: " + code + " mask " + mask.getWidth() + "x" + mask.getHeight());
        List<FaceInfo> infos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            List<Face> faces = new ArrayList<>();
            new FaceDetector(context).detect(pictures[i], faces, null);
            FaceFeatureConfiguration configuration = new FaceFeatureConfiguration();
            configuration.setFaces(faces);
            FaceFeatureExtractor extractor = new FaceFeatureExtractor(context);
            extractor.setFaceFeatureConfiguration(configuration);
            List<FaceFeature> features = new ArrayList<>();
            code = extractor.extract(pictures[i], features, null);
            print("face features " + i + ": " + code + " " + gson.toJson(features));
            FaceInfo info = new FaceInfo();
            info.setFaceId("picture" + i);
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
        List<FaceClusterResult> clusters = new ArrayList<>();
        code = cluster.cluster(clusters, null);
        print("face clusters: " + code + " " + gson.toJson(clusters));
    }

    /**
     * Reads the text of a drawn picture: two lines of bars, and prints its blocks and lines.
     */
    private static void text(Context context) {
        Bitmap page = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(20, 40, 120));
        new Canvas(page).drawRect(60, 80, 360, 104, ink);
        new Canvas(page).drawRect(60, 130, 420, 154, ink);
        Text text = new Text();
        int code = new TextDetector(context).detect(VisionImage.fromBitmap(page), text, null);
        print("text: " + code);
        for (TextBlock block : text.getBlocks()) {
            print("  block " + block.getRect().toShortString() + ": " + block.getValue().replace("\n", " | "));
            for (TextLine line : block.getTextLines()) {
                print("    line " + line.getRect().toShortString() + ": " + line.getValue());
            }
        }
    }

    /**
     * Labels a drawn picture: a blue box on white.
     */
    private static void labels(Context context) {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint blue = new Paint();
        blue.setColor(Color.rgb(40, 60, 210));
        new Canvas(picture).drawRect(100, 75, 300, 225, blue);
        Label label = new Label();
        int code = new LabelDetector(context).detect(VisionImage.fromBitmap(picture), label, null);
        print("labels: " + code + " " + new Gson().toJson(label));
    }
}
