package com.huawei.hiai.vision.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.common.ConnectionCallback;
import com.huawei.hiai.vision.common.VisionBase;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.ZxingBarcodeConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Barcode detection on the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorTest {
    static final String URL = "https://example.com/hiai";

    private Context context;

    @Before
    public void connect() {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        context = RuntimeEnvironment.getApplication();
        VisionBase.init(context, new ConnectionCallback() {
            @Override
            public void onServiceConnect() {
            }

            @Override
            public void onServiceDisconnect() {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /** A QR code (or EAN-13 code) holding the text, black on white. */
    static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception {
        return format == BarcodeFormat.QR_CODE ? new QRCodeWriter().encode(text, format, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"))
                : new EAN13Writer().encode(text, format, width, height);
    }

    static Bitmap bitmap(BitMatrix matrix) {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % matrix.getWidth(), i / matrix.getWidth()) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    static Bitmap qr(String text) throws Exception {
        return bitmap(code(text, BarcodeFormat.QR_CODE, 240, 240));
    }

    private List<Barcode> detect(BarcodeDetector detector, VisionImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        assertEquals(0, detector.detect(image, barcodes, null));
        return barcodes;
    }

    @Test
    public void decodesUrlAndWifiCodes() throws Exception {
        BarcodeDetector detector = new BarcodeDetector(context);
        List<Barcode> barcodes = detect(detector, VisionImage.fromBitmap(qr(URL)));
        assertEquals(1, barcodes.size());
        assertArrayEquals(new int[] {Barcode.TYPE_URL}, barcodes.get(0).getContentTypes());
        assertEquals(URL, barcodes.get(0).getUrl().getUrl());

        barcodes = detect(detector, VisionImage.fromBitmap(qr("WIFI:T:WPA;S:home;P:secret123;;")));
        assertEquals(1, barcodes.size());
        Barcode.WiFi wifi = barcodes.get(0).getWiFi();
        assertArrayEquals(new int[] {Barcode.TYPE_WIFI}, barcodes.get(0).getContentTypes());
        assertEquals("home", wifi.getSsid());
        assertEquals("secret123", wifi.getPassword());
        assertEquals(Barcode.WiFi.WPA, wifi.getEncryptionType());
    }

    @Test
    public void callbackGetsTheCodes() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        List<Barcode> got = new ArrayList<>();
        int code = new BarcodeDetector(context).detect(VisionImage.fromBitmap(qr(URL)), null,
                new VisionCallback<List<Barcode>>() {
                    @Override
                    public void onProcessing(float progress) {
                    }

                    @Override
                    public void onResult(List<Barcode> result) {
                        got.addAll(result);
                        done.countDown();
                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
        assertEquals(700, code);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(URL, got.get(0).getUrl().getUrl());
    }

    @Test
    public void decodesNv21Bytes() throws Exception {
        BitMatrix matrix = code(URL, BarcodeFormat.QR_CODE, 240, 160);
        byte[] nv21 = new byte[240 * 160 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 240 * 160; i++) {
            nv21[i] = (byte) (matrix.get(i % 240, i / 240) ? 0 : 255);
        }
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(240).setHeight(160)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_NV21).build();
        List<Barcode> barcodes = detect(new BarcodeDetector(context), VisionImage.fromByteArray(nv21, metadata));
        assertEquals(1, barcodes.size());
        assertEquals(URL, barcodes.get(0).getUrl().getUrl());
    }

    @Test
    public void honoursFormatsAndRegion() throws Exception {
        // The code is centred in a 480x240 picture: it lies within x 120..360.
        VisionImage image = VisionImage.fromBitmap(bitmap(code(URL, BarcodeFormat.QR_CODE, 480, 240)));
        ZxingBarcodeConfiguration.Builder builder = new ZxingBarcodeConfiguration.Builder();
        BarcodeDetector detector = new BarcodeDetector(context,
                builder.setFormatList(new ArrayList<>(Arrays.asList(Barcode.EAN_13))).build());
        assertEquals(0, detect(detector, image).size());
        builder.setFormatList(new ArrayList<>(Arrays.asList(Barcode.EAN_13, Barcode.QR_CODE)));
        detector.setConfiguration(builder.setRoiRect(new Rect(380, 0, 480, 240)).build());
        assertEquals(0, detect(detector, image).size());
        // In process mode 0 the engine runs in-process, called through reflection.
        detector = new BarcodeDetector(context, builder.setRoiRect(new Rect(100, 0, 380, 240)).setProcessMode(0).build());
        assertEquals(URL, detect(detector, image).get(0).getUrl().getUrl());
    }

    @Test
    public void classifiesEachPayload() throws Exception {
        String[] payloads = {"MECARD:N:Doe,John;TEL:+15551234;EMAIL:john@example.com;;", "mailto:ann@example.com",
            "smsto:+15551234:hi", "tel:+15551234", "geo:48.85,2.35", "hello 世界",
            "BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20240102T030405Z\nEND:VEVENT"};
        int[] types = {Barcode.TYPE_CONTACT_INFO, Barcode.TYPE_EMAIL, Barcode.TYPE_SMS, Barcode.TYPE_PHONE,
            Barcode.TYPE_GEO_POINT, Barcode.TYPE_TEXT, Barcode.TYPE_CALENDAR_EVENT, Barcode.TYPE_ISBN,
            Barcode.TYPE_PRODUCT};
        List<Barcode> found = new ArrayList<>();
        BarcodeDetector detector = new BarcodeDetector(context);
        for (String payload : payloads) {
            found.addAll(detect(detector, VisionImage.fromBitmap(qr(payload))));
        }
        for (String ean : new String[] {"9780306406157", "4006381333931"}) {
            found.addAll(detect(detector, VisionImage.fromBitmap(bitmap(code(ean, BarcodeFormat.EAN_13, 300, 120)))));
        }
        for (int i = 0; i < types.length; i++) {
            assertArrayEquals(new int[] {types[i]}, found.get(i).getContentTypes());
        }
        Barcode.ContactInfo contact = found.get(0).getContactInfo();
        assertEquals("John Doe", contact.getPerson().getName());
        assertEquals("+15551234", contact.getPhones()[0].getNumber());
        assertEquals("ann@example.com", found.get(1).getEmail().getTos()[0].getAddress());
        assertEquals("hi", found.get(2).getSms().getMessage());
        assertEquals(2.35, found.get(4).getGeoPoint().getLongitude(), 1e-9);
        assertEquals(Barcode.Text.CN, found.get(5).getText().getLanguageType());
        assertEquals(1704164645000L, found.get(6).getCalendarEvent().getStart().getUtcTime());
        assertEquals("9780306406157", found.get(7).getIsbn().getIsbn());
        assertEquals("4006381333931", found.get(8).getProduct().getProductId());
    }

    @Test
    public void noCodeGivesAnEmptyListAndNoImage201() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        BarcodeDetector detector = new BarcodeDetector(context);
        assertEquals(0, detect(detector, VisionImage.fromBitmap(blank)).size());
        assertEquals(201, detector.detect(null, new ArrayList<>(), null));
    }
}
