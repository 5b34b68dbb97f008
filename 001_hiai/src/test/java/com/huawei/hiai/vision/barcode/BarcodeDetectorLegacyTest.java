/*
 * Tests BarcodeDetector against the engine installed at the legacy version code, where requests go
 * to the older vision service. Each test connects through VisionTests.connect before building its
 * detector, so the engine app is installed and the SDK bound first. The tests cover the deprecated
 * Frame call that returns JSON, the VisionImage call that fills a caller's list, how a
 * BarcodeConfiguration format list filters results, and how the detector treats a large bitmap and
 * YV12 bytes.
 */
package com.huawei.hiai.vision.barcode;

import static com.huawei.hiai.vision.VisionTests.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.vision.VisionTests;
import com.huawei.hiai.vision.common.VisionImage;
import com.huawei.hiai.vision.common.VisionImageMetadata;
import com.huawei.hiai.vision.visionkit.barcode.Barcode;
import com.huawei.hiai.vision.visionkit.barcode.BarcodeConfiguration;
import com.huawei.hiai.vision.visionkit.common.Frame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Barcode detection on the older engine, which serves only the legacy vision service.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeDetectorLegacyTest {
    @Test
    public void deprecatedDetectAnswersLegacyJson() throws Exception {
        BarcodeDetector detector = new BarcodeDetector(VisionTests.connect(EngineApp.LEGACY_VERSION_CODE));
        Frame frame = frame(BarcodeDetectorTest.qr(BarcodeDetectorTest.URL));
        // The deprecated call returns the service's JSON as is: a resultCode of 0 and a
        // one-element "barcode" array show the QR was read, and convertResult turns that array
        // into Barcode objects.
        JSONObject json = detector.detect(frame, null);
        assertEquals(0, json.getInt("resultCode"));
        assertEquals(1, json.getJSONArray("barcode").length());
        assertEquals(BarcodeDetectorTest.URL, detector.convertResult(json).get(0).getUrl().getUrl());

        // The newer call goes through the same service.
        List<Barcode> barcodes = new ArrayList<>();
        // This call returns its status as an int and appends the decoded codes to the given list;
        // the same QR must come back classed as a URL.
        assertEquals(0, detector.detect(VisionImage.fromBitmap(frame.getBitmap()), barcodes, null));
        assertEquals(Barcode.TYPE_URL, barcodes.get(0).getContentTypes()[0]);

        // The service decodes only the formats of the configuration's type list.
        BarcodeConfiguration configuration = new BarcodeConfiguration();
        // Only EAN-8 is allowed now, so the QR code in the same frame is skipped: resultCode stays
        // 0 while the converted list is empty, which tells filtering apart from a failed call.
        configuration.setFormatList(Collections.singletonList(Barcode.EAN_8));
        detector.setBarcodeConfiguration(configuration);
        json = detector.detect(frame, null);
        assertEquals(0, json.getInt("resultCode"));
        assertEquals(0, detector.convertResult(json).size());
    }

    @Test
    public void leavesTheCallersBigPictureAndNeedsOne() throws Exception {
        BarcodeDetector detector = new BarcodeDetector(VisionTests.connect(EngineApp.LEGACY_VERSION_CODE));
        // A 1600x1600 picture is far larger than the 240x240 codes used elsewhere; the test
        // expects it to be decoded and the caller's bitmap not to be recycled afterwards.
        Bitmap big = BarcodeDetectorTest.bitmap(BarcodeDetectorTest.code(BarcodeDetectorTest.URL,
                BarcodeFormat.QR_CODE, 1600, 1600));
        List<Barcode> barcodes = new ArrayList<>();
        assertEquals(0, detector.detect(VisionImage.fromBitmap(big), barcodes, null));
        assertEquals(BarcodeDetectorTest.URL, barcodes.get(0).getUrl().getUrl());
        assertFalse(big.isRecycled());

        // YV12 bytes give no picture to send to the service.
        VisionImageMetadata metadata = new VisionImageMetadata.Builder().setWidth(240).setHeight(160)
                .setFormat(VisionImageMetadata.IMAGE_FORMAT_YV12).build();
        // The buffer has the right size for YV12 at 240x160 (240 * 160 * 3 / 2 = 57600 bytes), so
        // the expected 201 follows from the format and not from a short buffer.
        assertEquals(201, detector.detect(VisionImage.fromByteArray(new byte[240 * 160 * 3 / 2], metadata),
                new ArrayList<>(), null));
    }
}
