package com.huawei.hiai.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.asr.AsrListener;
import com.huawei.hiai.asr.AsrRecognizer;
import com.huawei.hiai.asr.VoiceListener;
import com.huawei.hiai.asr.VoiceRecognizer;
import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.NLUConstants;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.stub.AestheticsAnswers;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.stub.StubAsrService;
import com.huawei.hiai.translation.IDesTextBean;
import com.huawei.hiai.translation.ITranslationRequest;
import com.huawei.hiai.translation.ITranslationResponse;
import com.huawei.hiai.vision.barcode.BarcodeDetector;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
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
import com.huawei.hiai.vision.image.detector.MultiobjectDetector;
import com.huawei.hiai.vision.image.detector.PlaceLandMarkDetector;
import com.huawei.hiai.vision.image.detector.PoseEstimationDetector;
import com.huawei.hiai.vision.image.detector.SaliencyDetector;
import com.huawei.hiai.vision.image.detector.SceneDetector;
import com.huawei.hiai.vision.image.detector.imageclassifier.ImageClassifierDetector;
import com.huawei.hiai.vision.image.detector.imageclassifier.Prediction;
import com.huawei.hiai.vision.image.docrefine.DocRefine;
import com.huawei.hiai.vision.image.segmentation.ImageSegmentation;
import com.huawei.hiai.vision.image.segmentation.SegConfiguration;
import com.huawei.hiai.vision.text.DocConverter;
import com.huawei.hiai.vision.text.SlideCallback;
import com.huawei.hiai.vision.text.TableDetector;
import com.huawei.hiai.vision.text.TemplateDetector;
import com.huawei.hiai.vision.text.TextDetector;
import com.huawei.hiai.vision.text.tracking.OcrTracker;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.common.Frame;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.hiai.vision.visionkit.face.Face;
import com.huawei.hiai.vision.visionkit.face.FaceAttributesInfo;
import com.huawei.hiai.vision.visionkit.face.FaceClusterConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceClusterResult;
import com.huawei.hiai.vision.visionkit.face.FaceCompareResult;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceFeature;
import com.huawei.hiai.vision.visionkit.face.FaceFeatureConfiguration;
import com.huawei.hiai.vision.visionkit.face.FaceInfo;
import com.huawei.hiai.vision.visionkit.face.FaceInfoGroup;
import com.huawei.hiai.vision.visionkit.face.FaceLandmark;
import com.huawei.hiai.vision.visionkit.face.HeadPoseResult;
import com.huawei.hiai.vision.visionkit.image.ImageResult;
import com.huawei.hiai.vision.visionkit.image.detector.AEVideoResult;
import com.huawei.hiai.vision.visionkit.image.detector.AestheticsScore;
import com.huawei.hiai.vision.visionkit.image.detector.BodySkeletons;
import com.huawei.hiai.vision.visionkit.image.detector.DocCoordinates;
import com.huawei.hiai.vision.visionkit.image.detector.Label;
import com.huawei.hiai.vision.visionkit.image.detector.MultiobjectDetectResult;
import com.huawei.hiai.vision.visionkit.image.detector.SaliencyResult;
import com.huawei.hiai.vision.visionkit.image.detector.Scene;
import com.huawei.hiai.vision.visionkit.image.detector.VisionLabelConfiguration;
import com.huawei.hiai.vision.visionkit.image.detector.VisionObject;
import com.huawei.hiai.vision.visionkit.image.entity.PlaceLandMark;
import com.huawei.hiai.vision.visionkit.text.Text;
import com.huawei.hiai.vision.visionkit.text.TextBlock;
import com.huawei.hiai.vision.visionkit.text.TextLine;
import com.huawei.hiai.vision.visionkit.text.table.Table;
import com.huawei.hiai.vision.visionkit.text.table.TableCell;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateData;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateText;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackerState;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingConfiguration;
import com.huawei.hiai.vision.visionkit.text.tracking.TrackingResult;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The SDK as an app uses it, with the stand-in engine app installed under Robolectric, which plays
 * the phone. Run it with the README's example command; it prints what the engine answers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        speechJobs(RuntimeEnvironment.getApplication(), false);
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
        language(nlu);
        nlu.onDestroy();
        speech(context);
        vision(context);
        barcode(context);
        documents(context);
        aesthetics(context);
        faceJobs(context);
        text(context);
        labels(context);
        speechJobs(context, true);
        visionCore(context);
        barcodeJobs(context);
        textPluginJobs(context);
        imagePluginJobs(context);
        posePluginJobs(context);
        VisionBase.destroy();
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
        session(asr, ended);
    }

    /**
     * Feeds a started-up recognizer 0.2 s of a 440 Hz tone and 0.2 s of silence, stops it, lets the
     * callbacks arrive until the session ends, then destroys it.
     */
    static void session(AsrRecognizer asr, boolean[] ended) throws InterruptedException {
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

    /**
     * The other seven NLU queries, one with a listener; then a translation response through a Parcel.
     */
    private static void language(NLUAPIService nlu) throws Exception {
        String text = "{\"text\":\"今天天气真好!\"}";
        int local = NLUConstants.REQUEST_TYPE_LOCAL;
        String[] names = {"entity", "chat intention", "assistant intention", "chat nlp", "app nlp", "keywords",
            "category"};
        ResponseResult[] results = {nlu.getEntity(text, local), nlu.getChatIntention(text, local),
            nlu.getAssistantIntention(text, local), nlu.getChatNlpResult(text, local),
            nlu.getAppNlpResult(text, local), nlu.getKeywords(text, local), nlu.getCategory(text, local)};
        for (int i = 0; i < names.length; i++) {
            print("NLU " + names[i] + ": " + results[i].getCode() + " " + results[i].getJsonRes());
        }
        CompletableFuture<ResponseResult> heard = new CompletableFuture<>();
        nlu.getCategory(text, local, heard::complete);
        ResponseResult later = heard.get(5, TimeUnit.SECONDS);
        print("NLU category to the listener: " + later.getCode() + " " + later.getJsonRes());

        ITranslationResponse response = new ITranslationResponse();
        response.setRequest(new ITranslationRequest("早上好"));
        response.setDesTexts(Arrays.asList(new IDesTextBean("Good morning"), new IDesTextBean("Morning")));
        response.setOriLanguage("zh");
        response.setDesLanguage("en");
        response.setFinalType(ITranslationResponse.TYPE_FINAL);
        response.setDuration(1234L);
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        ITranslationResponse.createError(401).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ITranslationResponse copy = ITranslationResponse.CREATOR.createFromParcel(parcel);
        ITranslationResponse error = ITranslationResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        print("translation: " + copy.getErrorCode() + " " + copy.getRequest().getText() + " -> "
                + copy.getDesTexts().get(0).getText() + " / " + copy.getDesTexts().get(1).getText() + ", "
                + copy.getOriLanguage() + " to " + copy.getDesLanguage() + ", " + copy.getFinalType() + ", "
                + copy.getDuration() + " ms; error response: " + error.getErrorCode());
    }

    /**
     * Without the engine app: init and voice detection report error 5; with it: a lexicon update and voice detection.
     */
    private static void speechJobs(Context context, boolean engine) throws InterruptedException {
        String[] heard = new String[2];
        AsrRecognizer asr = AsrRecognizer.createAsrRecognizer(context);
        asr.init(new Intent(), new AsrListener() {
            @Override public void onInit(Bundle data) { }
            @Override public void onBeginningOfSpeech() { }
            @Override public void onRmsChanged(float rmsdB) { }
            @Override public void onBufferReceived(byte[] buffer) { }
            @Override public void onEndOfSpeech() { }
            @Override public void onError(int error) { heard[0] = "asr: onError " + error; }
            @Override public void onResults(Bundle results) { }
            @Override public void onPartialResults(Bundle results) { }
            @Override public void onEnd() { }
            @Override public void onEvent(int type, Bundle data) { }
            @Override public void onLexiconUpdated(String type, int error) {
                heard[0] = "asr: onLexiconUpdated " + type + " " + error;
            }
            @Override public void onRecordStart() { }
            @Override public void onRecordEnd() { }
        });
        if (engine) {
            asr.updateLexicon(new Intent().putExtra(StubAsrService.EXTRA_LEXICON_TYPE, "contacts"));
        }
        byte[] tone = new byte[3200];
        for (int i = 0; i < tone.length / 2; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000));
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        VoiceRecognizer voice = new VoiceRecognizer(context);
        voice.startDetect(new Intent().putExtra(StubAsrService.EXTRA_PCM, tone), new VoiceListener() {
            @Override public void onResults(Bundle results) { heard[1] = "voice: onResults " + results; }
            @Override public void onError(int error) { heard[1] = "voice: onError " + error; }
        });
        for (int i = 0; i < 500 && (heard[0] == null || heard[1] == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        print(heard[0]);
        print(heard[1]);
        voice.canceDetect();
        voice.destroy();
        asr.destroy();
    }

    /**
     * The engine's version and availability, loading the plugin, prepare/release, then face detection
     * with a callback, through the deprecated frame call and in process mode 0.
     */
    private static void visionCore(Context context) throws Exception {
        FaceDetector detector = new FaceDetector(context);
        print("vision version: " + detector.getVersionInfo() + ", availability " + detector.getAvailability());
        CompletableFuture<Integer> loaded = new CompletableFuture<>();
        detector.loadPlugin(new ILoadPluginCallback.Stub() {
            @Override
            public void onResult(int resultCode) {
                loaded.complete(resultCode);
            }
        });
        print("load plugin: " + loaded.get(5, TimeUnit.SECONDS) + ", prepare " + detector.prepare()
                + ", release " + detector.release());
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint skin = new Paint();
        skin.setColor(Color.rgb(224, 172, 105));
        new Canvas(picture).drawOval(new RectF(220, 100, 420, 360), skin);
        CompletableFuture<List<Face>> delivered = new CompletableFuture<>();
        int code = detector.detect(VisionImage.fromBitmap(picture), null, new VisionCallback<List<Face>>() {
            @Override
            public void onProcessing(float progress) {
            }

            @Override
            public void onResult(List<Face> faces) {
                delivered.complete(faces);
            }

            @Override
            public void onError(int errorCode) {
                print("faces by callback: error " + errorCode);
            }
        });
        print("faces by callback: " + code + " " + new Gson().toJson(delivered.get(5, TimeUnit.SECONDS)));
        Frame frame = new Frame();
        frame.setBitmap(picture);
        print("faces of a frame: " + detector.detect(frame, null));
        FaceDetector inProcess = new FaceDetector(context);
        inProcess.setConfiguration(new FaceDetectConfiguration.Builder().setProcessMode(0).build());
        List<Face> faces = new ArrayList<>();
        code = inProcess.detect(VisionImage.fromBitmap(picture), faces, null);
        print("faces in process: " + code + " " + new Gson().toJson(faces));
    }

    /**
     * A Wi-Fi QR code, decoded directly and through a callback; then a URL code as NV21 bytes.
     */
    private static void barcodeJobs(Context context) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("WIFI:T:WPA;S:home;P:secret123;;", BarcodeFormat.QR_CODE,
                240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        VisionImage wifiCode = VisionImage.fromBitmap(Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888));
        BarcodeDetector detector = new BarcodeDetector(context);
        List<Barcode> barcodes = new ArrayList<>();
        int code = detector.detect(wifiCode, barcodes, null);
        Barcode.WiFi wifi = barcodes.get(0).getWiFi();
        print("wifi barcode: " + code + " type " + barcodes.get(0).getContentTypes()[0] + " ssid " + wifi.getSsid()
                + " password " + wifi.getPassword() + " encryption " + wifi.getEncryptionType());
        CompletableFuture<List<Barcode>> delivered = new CompletableFuture<>();
        code = detector.detect(wifiCode, null, new VisionCallback<List<Barcode>>() {
            @Override
            public void onProcessing(float progress) {
            }

            @Override
            public void onResult(List<Barcode> result) {
                delivered.complete(result);
            }

            @Override
            public void onError(int errorCode) {
                print("barcodes by callback: error " + errorCode);
            }
        });
        print("barcodes by callback: " + code + " ssid "
                + delivered.get(5, TimeUnit.SECONDS).get(0).getWiFi().getSsid());
        matrix = new QRCodeWriter().encode("https://example.com/hiai", BarcodeFormat.QR_CODE, 240, 160);
        byte[] nv21 = new byte[240 * 160 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 240 * 160; i++) {
            nv21[i] = (byte) (matrix.get(i % 240, i / 240) ? 0 : 255);
        }
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(240).setHeight(160)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        barcodes.clear();
        code = detector.detect(VisionImage.fromByteArray(nv21, metadata), barcodes, null);
        print("NV21 barcode: " + code + " url " + barcodes.get(0).getUrl().getUrl());
    }

    /**
     * The other text jobs on the plugin engine: a drawn table, a template, a slide's conversion and tracking.
     */
    private static void textPluginJobs(Context context) throws Exception {
        Bitmap grid = Bitmap.createBitmap(360, 160, Bitmap.Config.ARGB_8888);
        grid.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(grid);
        Paint ink = new Paint();
        for (int i = 0; i < 4; i++) {
            canvas.drawRect(20, 20 + 50 * Math.min(i, 2), 322, 22 + 50 * Math.min(i, 2), ink);
            canvas.drawRect(20 + 100 * i, 20, 22 + 100 * i, 122, ink);
        }
        canvas.drawRect(150, 90, 190, 100, ink);
        Table table = new Table();
        int code = new TableDetector(context).detect(VisionImage.fromBitmap(grid), table, null);
        StringBuilder cells = new StringBuilder();
        for (TableCell cell : table.getTableContent().get(0).getBody()) {
            cells.append(" [").append(cell.getStartRow()).append(",").append(cell.getStartColumn()).append("] ")
                    .append(cell.getWord().get(0));
        }
        print("table: " + code + " " + table.getTableCount() + " table," + cells);

        Bitmap card = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        new Canvas(card).drawRect(30, 30, 130, 60, ink);
        JSONObject template = new JSONObject("{\"template_name\":\"card\",\"template_rect\":{\"width\":200,"
                + "\"height\":100},\"reg_inf\":[{\"basic_type\":0,\"bbox\":{\"location\":[10,10,90,40],"
                + "\"name\":\"name\"}}]}");
        TemplateText fields = new TemplateText();
        code = new TemplateDetector(context).detectTemplate(VisionImage.fromBitmap(card), template, fields, null);
        TemplateData field = fields.getTemplateData().get(0);
        print("template: " + code + " error " + fields.getErrorCode() + ", " + field.getWordKey() + " = "
                + field.getWordValue() + " at " + Arrays.toString(field.getCornerPoints()));

        Bitmap slide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        slide.eraseColor(Color.WHITE);
        new Canvas(slide).drawRect(50, 40, 250, 160, ink);
        List<String> states = new ArrayList<>();
        code = new DocConverter(context).detectSlide(VisionImage.fromBitmap(slide), new SlideCallback() {
            @Override public void onDocDetect(DocCoordinates doc) { states.add("corners " + doc.getTopLeft()
                    + doc.getBottomRight()); }
            @Override public void onDocRefine(Bitmap b) { states.add("refined " + b.getWidth() + "x" + b.getHeight()); }
            @Override public void onSuperResolution(Bitmap b) { states.add("sharpened " + b.getWidth() + "x"
                    + b.getHeight()); }
            @Override public void onTextRecognition(Text text) { states.add("text " + text.getValue()); }
            @Override public void onError(int errorCode) { states.add("error " + errorCode); }
        });
        print("slide: " + code + " " + states);

        TextDetector detector = new TextDetector(context);
        TrackingResult tracking = new TrackingResult();
        for (int frame = 0; frame < 30 && tracking.getTrackerState() != TrackerState.TRACKING_WORKING; frame++) {
            Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.WHITE);
            new Canvas(picture).drawRect(20 + 2 * frame, 30 + 2 * frame, 120 + 2 * frame, 45 + 2 * frame, ink);
            code = detector.track(VisionImage.fromBitmap(picture), tracking, null);
            Text seen = tracking.getResultAvailable() ? Text.fromBundle((Bundle) tracking.getTrackingObject()) : null;
            print("track frame " + frame + ": " + code + " " + tracking.getTrackerState() + (seen == null ? ""
                    : " " + seen.getBlocks().get(0).getRect().toShortString() + " " + seen.getValue()));
            Thread.sleep(20);
        }
        Bitmap empty = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        empty.eraseColor(Color.WHITE);
        OcrTracker tracker = new OcrTracker(context,
                new TrackingConfiguration.Builder().setTrackingContolInfo("tracker_track").build());
        code = tracker.track(VisionImage.fromBitmap(empty), tracking, null);
        print("OcrTracker on an empty frame: " + code + " " + tracking.getTrackerState());
        print("tracking release: " + detector.release());
    }

    /**
     * The other image jobs on the plugin engine: scene, place landmarks, objects, saliency and a video's theme.
     */
    private static void imagePluginJobs(Context context) {
        Gson gson = new Gson();
        Paint paint = new Paint();
        Bitmap field = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        field.eraseColor(Color.WHITE);
        paint.setColor(Color.rgb(20, 200, 30));
        new Canvas(field).drawRect(0, 0, 300, 150, paint);
        Scene scene = new Scene(0);
        int code = new SceneDetector(context).detect(VisionImage.fromBitmap(field), scene, null);
        print("scene: " + code + " type " + scene.getType());

        Bitmap place = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        place.eraseColor(Color.WHITE);
        paint.setColor(Color.RED);
        new Canvas(place).drawRect(50, 60, 250, 280, paint);
        List<PlaceLandMark> landmarks = new ArrayList<>();
        code = new PlaceLandMarkDetector(context).detect(VisionImage.fromBitmap(place), landmarks, null);
        print("place landmarks: " + code + " " + landmarks);

        Bitmap objects = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        objects.eraseColor(Color.WHITE);
        paint.setColor(Color.BLUE);
        new Canvas(objects).drawRect(100, 200, 500, 400, paint);
        MultiobjectDetectResult found = new MultiobjectDetectResult();
        code = new MultiobjectDetector(context).detect(VisionImage.fromBitmap(objects), found, null);
        for (VisionObject object : found.getVisionObjects()) {
            print("object: " + code + " kind " + object.getId() + " " + object.getRect().toShortString());
        }

        Bitmap salient = Bitmap.createBitmap(384, 192, Bitmap.Config.ARGB_8888);
        salient.eraseColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        new Canvas(salient).drawRect(96, 48, 192, 144, paint);
        SaliencyResult saliency = new SaliencyResult();
        code = new SaliencyDetector(context).detect(VisionImage.fromBitmap(salient), saliency, null);
        float inMask = 0;
        for (float value : saliency.getObjectMasks()) {
            inMask += value;
        }
        print("saliency: " + code + " rects " + Arrays.toString(saliency.getObjectRects()) + ", mask of "
                + saliency.getObjectMasks().length + " with " + (int) inMask + " salient");

        String path = new File(context.getCacheDir(), "theme.mp4").getPath();
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        paint.setColor(Color.GREEN);
        new Canvas(frame).drawRect(0, 0, 160, 240, paint);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        Video video = new Video();
        video.setPath(path);
        Label theme = new Label();
        code = new LabelDetector(context, new VisionLabelConfiguration.Builder().setDetectType(2).build())
                .detectVideoTheme(video, theme, null);
        print("video theme: " + code + " " + gson.toJson(theme));
    }

    /**
     * Pose estimation, the app's own image classifier, segmentation, and refining the page that documents() finds.
     */
    private static void posePluginJobs(Context context) throws Exception {
        Gson gson = new Gson();
        Paint paint = new Paint();
        Bitmap body = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        body.eraseColor(Color.WHITE);
        paint.setColor(Color.BLUE);
        new Canvas(body).drawRect(100, 50, 300, 450, paint);
        List<BodySkeletons> skeletons = new ArrayList<>();
        int code = new PoseEstimationDetector(context).detect(VisionImage.fromBitmap(body), skeletons, null);
        print("pose: " + code + " " + gson.toJson(skeletons));

        File model = new File(context.getCacheDir(), "colours.json");
        Files.write(model.toPath(), "{\"version\":\"1.0\",\"labels\":[\"blue\",\"red\",\"green\"]}".getBytes());
        print("classifier init: " + ImageClassifierDetector.initImageClassifier(context, new ConnectionCallback() {
            @Override public void onServiceConnect() { print("classifier connected"); }
            @Override public void onServiceDisconnect() { print("classifier disconnected"); }
        }));
        ShadowLooper.idleMainLooper();
        ImageClassifierDetector classifier = new ImageClassifierDetector(context, Uri.fromFile(model));
        print("classifier availability: " + classifier.getAvailability() + ", prepare: " + classifier.prepare());
        Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.WHITE);
        paint.setColor(Color.RED);
        new Canvas(red).drawRect(20, 20, 180, 180, paint);
        ArrayList<Prediction> predictions = new ArrayList<>();
        code = classifier.detect(VisionImage.fromBitmap(red), predictions);
        print("classifier: " + code + " " + gson.toJson(predictions));
        CompletableFuture<String> delivered = new CompletableFuture<>();
        code = classifier.detect(VisionImage.fromBitmap(red), new VisionCallback<ArrayList<Prediction>>() {
            @Override public void onResult(ArrayList<Prediction> result) { delivered.complete(gson.toJson(result)); }
            @Override public void onError(int errorCode) { delivered.complete("error " + errorCode); }
            @Override public void onProcessing(float progress) { }
        });
        print("classifier with a callback: " + code + " " + delivered.get(5, TimeUnit.SECONDS));
        print("classifier release: " + classifier.release());

        Bitmap person = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        person.eraseColor(Color.WHITE);
        paint.setColor(Color.GREEN);
        new Canvas(person).drawRect(40, 30, 120, 150, paint);
        ImageResult mask = new ImageResult();
        code = new ImageSegmentation(context, new SegConfiguration.Builder()
                .setSegmentationType(SegConfiguration.TYPE_PORTRAIT).build())
                .doSegmentation(VisionImage.fromBitmap(person), mask, null);
        Bitmap out = mask.getBitmap();
        print("segmentation: " + code + " result " + mask.getResultCode() + ", mask " + out.getWidth() + "x"
                + out.getHeight() + ", (50,40) black " + (out.getPixel(50, 40) == Color.BLACK) + ", (130,40) white "
                + (out.getPixel(130, 40) == Color.WHITE));
        byte[] nv21 = new byte[8 * 6 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) (i >= 48 ? 128 : i % 8 >= 2 && i % 8 < 6 && i / 8 >= 1 && i / 8 < 4 ? 30 : 255);
        }
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(8).setHeight(6)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        ImageResult bytes = new ImageResult();
        code = new ImageSegmentation(context, new SegConfiguration.Builder()
                .setSegmentationType(SegConfiguration.TYPE_PORTRAIT_SEGMENTATION_VIDEO).build())
                .doSegmentationByte(VisionImage.fromByteArray(nv21, metadata), bytes, null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; bytes.getByteArray() != null && i < bytes.getByteArray().length; i++) {
            rows.append(i % 8 == 0 ? " " : "").append(bytes.getByteArray()[i] == 0 ? '#' : '.');
        }
        print("NV21 segmentation: " + code + " result " + bytes.getResultCode() + ", mask rows" + rows);

        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        paint.setColor(Color.rgb(150, 150, 140));
        new Canvas(photo).drawRect(120, 80, 680, 520, paint);
        DocRefine docRefine = new DocRefine(context);
        DocCoordinates corners = new DocCoordinates();
        docRefine.docDetect(VisionImage.fromBitmap(photo), corners, null);
        ImageResult refined = new ImageResult();
        code = docRefine.docRefine(VisionImage.fromBitmap(photo), corners, refined, null);
        print("document refine: " + code + " result " + refined.getResultCode() + ", page "
                + refined.getBitmap().getWidth() + "x" + refined.getBitmap().getHeight());
    }
}
