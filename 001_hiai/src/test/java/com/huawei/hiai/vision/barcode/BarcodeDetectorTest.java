/*
 * Tests BarcodeDetector on the engine installed at the plugin version code, connected before each
 * test. Static helpers encode text with ZXing's writers and turn the resulting bit matrix into a
 * black-on-white ARGB bitmap, which reaches the detector through VisionImage;
 * BarcodeDetectorLegacyTest reuses these helpers and the URL. The tests cover callback delivery,
 * NV21 input, format and region filtering, in-process mode, the content classification of many
 * payload kinds, and the answers for a picture with no code and for no image at all.
 */
package com.huawei.hiai.vision.barcode;

import static com.huawei.hiai.vision.VisionTests.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.VisionTests.Delivered;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.ZxingBarcodeConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Barcode detection on the engine with the plugin service.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorTest {
    /**
     * The text most tests encode, so each decoded code can be checked against one known value.
     */
    static final String URL = "https://example.com/hiai";

    private Context context;

    @Before
    public void connect() {
        // Runs before every test, so each detector is built after the plugin-version engine is
        // installed and the SDK connected to it.
        context = VisionTests.connect(EngineApp.PLUGIN_VERSION_CODE);
    }

    /** A QR code (or EAN-13 code) holding the text, black on white. */
    static BitMatrix code(String text, BarcodeFormat format, int width, int height) throws Exception {
        // Only the QR path gets the UTF-8 character-set hint, which the non-ASCII payload relies
        // on; the EAN-13 path gets no hints and its text must be digits the EAN-13 writer accepts.
        return format == BarcodeFormat.QR_CODE ? new QRCodeWriter().encode(text, format, width, height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"))
                : new EAN13Writer().encode(text, format, width, height);
    }

    static Bitmap bitmap(BitMatrix matrix) {
        // Pixels are laid out row by row: index i is x = i % width, y = i / width, so with width
        // 240 index 481 is x 1, y 2; a set bit becomes black, a clear one white.
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % matrix.getWidth(), i / matrix.getWidth()) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }

    static Bitmap qr(String text) throws Exception {
        // Most tests use this 240x240 QR code.
        return bitmap(code(text, BarcodeFormat.QR_CODE, 240, 240));
    }

    /**
     * Passes a null callback and asserts status 0, so a failed call fails the test here and
     * callers get only the decoded codes.
     */
    private List<Barcode> detect(BarcodeDetector detector, VisionImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        assertEquals(0, detector.detect(image, barcodes, null));
        return barcodes;
    }

    @Test
    public void callbackGetsTheCodes() throws Exception {
        Delivered<List<Barcode>> delivered = new Delivered<>();
        // With a callback the call returns 700 instead of 0 and delivers the list later, so the
        // list argument is null; get waits up to 5 seconds for the delivery.
        assertEquals(700, new BarcodeDetector(context).detect(VisionImage.fromBitmap(qr(URL)), null, delivered));
        assertEquals(URL, delivered.get(5, TimeUnit.SECONDS).get(0).getUrl().getUrl());
    }

    @Test
    public void decodesNv21Bytes() throws Exception {
        // The matrix is built at the frame's own 240x160 size, so its bits map one to one onto the
        // Y plane.
        BitMatrix matrix = code(URL, BarcodeFormat.QR_CODE, 240, 160);
        // NV21 is a full Y plane followed by interleaved chroma at quarter resolution: 38400 Y
        // bytes plus 19200 chroma bytes. Filling everything with 128 first leaves the chroma
        // neutral, so the frame decodes as grey.
        byte[] nv21 = new byte[240 * 160 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < 240 * 160; i++) {
            // Only the Y plane is written: a set bit gives luma 0, a clear one 255.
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
        // One builder makes every configuration in this test, so each build keeps the format list
        // and region set before it unless they are replaced.
        ZxingBarcodeConfiguration.Builder builder = new ZxingBarcodeConfiguration.Builder();
        BarcodeDetector detector = new BarcodeDetector(context,
                builder.setFormatList(new ArrayList<>(Arrays.asList(Barcode.EAN_13))).build());
        // Only EAN-13 is allowed, so the QR code yields no results.
        assertEquals(0, detect(detector, image).size());
        builder.setFormatList(new ArrayList<>(Arrays.asList(Barcode.EAN_13, Barcode.QR_CODE)));
        // QR is now allowed, but the region's x range 380..480 misses the code's 120..360, so
        // there are still no results.
        detector.setConfiguration(builder.setRoiRect(new Rect(380, 0, 480, 240)).build());
        assertEquals(0, detect(detector, image).size());
        // In process mode 0 the engine runs in-process, called through reflection.
        detector = new BarcodeDetector(context, builder.setRoiRect(new Rect(100, 0, 380, 240)).setProcessMode(0).build());
        // The region 100..380 covers 120..360, so the code is found; the in-process mode must give
        // the same URL.
        assertEquals(URL, detect(detector, image).get(0).getUrl().getUrl());
    }

    @Test
    public void leavesTheCallersBigPictureWhole() throws Exception {
        Bitmap big = bitmap(code(URL, BarcodeFormat.QR_CODE, 1600, 1600));
        // The 1600x1600 code must still decode, and the caller's bitmap must not be recycled by
        // the detector.
        assertEquals(URL, detect(new BarcodeDetector(context), VisionImage.fromBitmap(big)).get(0).getUrl().getUrl());
        assertFalse(big.isRecycled());
    }

    @Test
    public void decodesAndClassifiesEachPayload() throws Exception {
        // Nine QR payloads of different content kinds, decoded in this order.
        String[] payloads = {URL, "WIFI:T:WPA;S:home;P:secret123;;",
            "MECARD:N:Doe,John;TEL:+15551234;EMAIL:john@example.com;;", "mailto:ann@example.com",
            "smsto:+15551234:hi", "tel:+15551234", "geo:48.85,2.35", "hello 世界",
            "BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20240102T030405Z\nEND:VEVENT"};
        // Eleven expected types: nine for the QR payloads in order, then ISBN and product for the
        // two EAN-13 codes, so found.get(i) lines up with types[i] only if each image gives
        // exactly one code.
        int[] types = {Barcode.TYPE_URL, Barcode.TYPE_WIFI, Barcode.TYPE_CONTACT_INFO, Barcode.TYPE_EMAIL,
            Barcode.TYPE_SMS, Barcode.TYPE_PHONE, Barcode.TYPE_GEO_POINT, Barcode.TYPE_TEXT,
            Barcode.TYPE_CALENDAR_EVENT, Barcode.TYPE_ISBN, Barcode.TYPE_PRODUCT};
        List<Barcode> found = new ArrayList<>();
        BarcodeDetector detector = new BarcodeDetector(context);
        for (String payload : payloads) {
            found.addAll(detect(detector, VisionImage.fromBitmap(qr(payload))));
        }
        // The first number starts with 978, the book prefix, and is expected as an ISBN; the
        // second is expected as a product.
        for (String ean : new String[] {"9780306406157", "4006381333931"}) {
            found.addAll(detect(detector, VisionImage.fromBitmap(bitmap(code(ean, BarcodeFormat.EAN_13, 300, 120)))));
        }
        // The total of 11 confirms one code per image, which the index pairing below depends on.
        assertEquals(types.length, found.size());
        for (int i = 0; i < types.length; i++) {
            // Each code must carry exactly one content type, the expected one.
            assertArrayEquals(new int[] {types[i]}, found.get(i).getContentTypes());
        }
        assertEquals(URL, found.get(0).getUrl().getUrl());
        Barcode.WiFi wifi = found.get(1).getWiFi();
        assertEquals("home", wifi.getSsid());
        assertEquals("secret123", wifi.getPassword());
        assertEquals(Barcode.WiFi.WPA, wifi.getEncryptionType());
        Barcode.ContactInfo contact = found.get(2).getContactInfo();
        assertEquals("John Doe", contact.getPerson().getName());
        assertEquals("+15551234", contact.getPhones()[0].getNumber());
        assertEquals("ann@example.com", found.get(3).getEmail().getTos()[0].getAddress());
        assertEquals("hi", found.get(4).getSms().getMessage());
        // The longitude is the second number of the geo payload.
        assertEquals(2.35, found.get(6).getGeoPoint().getLongitude(), 1e-9);
        // The payload holding CJK characters is expected to be tagged with language type CN.
        assertEquals(Barcode.Text.CN, found.get(7).getText().getLanguageType());
        assertEquals(1704164645000L, found.get(8).getCalendarEvent().getStart().getUtcTime());
        assertEquals("9780306406157", found.get(9).getIsbn().getIsbn());
        assertEquals("4006381333931", found.get(10).getProduct().getProductId());
    }

    @Test
    public void noCodeGivesAnEmptyListAndNoImage201() {
        BarcodeDetector detector = new BarcodeDetector(context);
        // An all-black 200x200 picture has no code: the call still returns 0 and leaves the list
        // empty.
        assertEquals(0, detect(detector, VisionImage.fromBitmap(picture(200, 200, Color.BLACK))).size());
        // A null image gives 201 rather than an exception.
        assertEquals(201, detector.detect(null, new ArrayList<>(), null));
    }
}
