/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the barcode detectors. The
 * input (a bitmap, or NV21 bytes with their width and height) is decoded for real with zxing core,
 * in the asked formats and region, and each payload is classified with zxing's result parsing.
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The barcode area of the stand-in vision engine.
 */
final class BarcodeAnswers implements Answers {
    private static final int BARCODE_API = 659556;

    private static final int BARCODE_TYPE = 262145;

    /** zxing's format of each of the SDK's format codes; code 0 asks for every format. */
    private static final BarcodeFormat[] FORMATS = {null, BarcodeFormat.AZTEC, BarcodeFormat.CODE_128,
        BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX,
        BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.PDF_417,
        BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E};

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        if (apiId != BARCODE_API) {
            return false;
        }
        LuminanceSource source;
        try {
            byte[] nv21 = input.getByteArray("bytearray_input");
            source = pixels(nv21 != null ? ImageFacts.nv21(nv21, input.getInt("origin_width"),
                    input.getInt("origin_height")) : input.getParcelable("bitmap_input"));
        } catch (IllegalArgumentException e) {
            callback.onError(200);
            return true;
        }
        if (source == null) {
            callback.onError(201);
            return true;
        }
        Bundle result = new Bundle();
        try {
            JSONArray barcodes = barcodes(source, input.getIntegerArrayList("barcode_format"), input.getParcelable("roi"));
            result.putString("barcode_result", new JSONObject().put("barcode", barcodes).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onResult(result);
        return true;
    }

    @Override
    public AnnotateResult detect(LegacyCall call) {
        if (call.type() != BARCODE_TYPE) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            LuminanceSource source = pixels(call.bitmap);
            if (source == null) {
                return new AnnotateResult(result.put("resultCode", 201).toString(), null);
            }
            JSONArray typeList = call.feature.getParameters() == null ? null
                    : new JSONObject(call.feature.getParameters()).optJSONArray("typeList");
            List<Integer> formats = new ArrayList<>();
            for (int i = 0; typeList != null && i < typeList.length(); i++) {
                formats.add(typeList.getInt(i));
            }
            result.put("resultCode", 0).put("barcode", barcodes(source, formats, null));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new AnnotateResult(result.toString(), null);
    }

    private static LuminanceSource pixels(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    /**
     * Decodes every code in the region of interest (the whole image when null) in the given
     * formats (every format when null, empty or holding 0).
     */
    private static JSONArray barcodes(LuminanceSource source, List<Integer> formats, Rect roi) throws JSONException {
        JSONArray barcodes = new JSONArray();
        if (roi != null) {
            Rect area = new Rect(roi);
            if (!area.intersect(0, 0, source.getWidth(), source.getHeight())) {
                return barcodes;
            }
            source = source.crop(area.left, area.top, area.width(), area.height());
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != null && !formats.isEmpty() && !formats.contains(0)) {
            Set<BarcodeFormat> possible = EnumSet.noneOf(BarcodeFormat.class);
            for (int format : formats) {
                if (format > 0 && format < FORMATS.length) {
                    possible.add(FORMATS[format]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        }
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            barcodes.put(barcode(result.getText(), ResultParser.parseResult(result)));
        }
        return barcodes;
    }

    /** One Barcode object: the content type of the payload and its fields; other payloads are text. */
    private static JSONObject barcode(String text, ParsedResult parsed) throws JSONException {
        JSONObject barcode = new JSONObject();
        int type;
        switch (parsed.getType()) {
            case URI:
                URIParsedResult uri = (URIParsedResult) parsed;
                type = 3;
                barcode.put("url", url(uri.getURI()).putOpt("title", uri.getTitle()));
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                String encryption = String.valueOf(wifi.getNetworkEncryption()).toUpperCase(Locale.ROOT);
                type = 8;
                barcode.put("wiFi", new JSONObject().putOpt("ssid", wifi.getSsid())
                        .put("encryptionType", encryption.contains("WPA") ? 2 : encryption.contains("WEP") ? 3 : 1)
                        .putOpt("password", wifi.getPassword()).put("isHidden", wifi.isHidden())
                        .putOpt("identity", wifi.getIdentity()).putOpt("anonymousIdentity", wifi.getAnonymousIdentity())
                        .putOpt("eapMethod", wifi.getEapMethod()).putOpt("phase2Method", wifi.getPhase2Method()));
                break;
            case ADDRESSBOOK:
                type = 5;
                barcode.put("contactInfo", contact((AddressBookParsedResult) parsed));
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                type = 4;
                barcode.put("email", new JSONObject().putOpt("tos", emails(email.getTos(), null))
                        .putOpt("ccs", emails(email.getCCs(), null)).putOpt("bccs", emails(email.getBCCs(), null))
                        .putOpt("subject", email.getSubject()).putOpt("body", email.getBody()));
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                type = 6;
                barcode.put("sms", new JSONObject().putOpt("phones", phones(sms.getNumbers(), null))
                        .putOpt("vias", strings(sms.getVias())).putOpt("subject", sms.getSubject())
                        .putOpt("message", sms.getBody()));
                break;
            case TEL:
                type = 1;
                barcode.put("phone", phone(((TelParsedResult) parsed).getNumber(), null));
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                type = 2;
                barcode.put("geoPoint", new JSONObject().put("latitude", geo.getLatitude())
                        .put("longitude", geo.getLongitude()).put("altitude", geo.getAltitude())
                        .putOpt("query", geo.getQuery()));
                break;
            case CALENDAR:
                type = 7;
                barcode.put("calendarEvent", event((CalendarParsedResult) parsed));
                break;
            case PRODUCT:
                ProductParsedResult product = (ProductParsedResult) parsed;
                type = 10;
                barcode.put("product", new JSONObject().put("productId", product.getProductID())
                        .put("normalizedProductId", product.getNormalizedProductID()));
                break;
            case ISBN:
                type = 11;
                barcode.put("iSBN", new JSONObject().put("isbn", ((ISBNParsedResult) parsed).getISBN()));
                break;
            default:
                type = 9;
                barcode.put("text", new JSONObject().put("text", text).put("languageType",
                        text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
                                ? 1 : 2));
                break;
        }
        return barcode.put("contentTypes", new JSONArray().put(type));
    }

    private static JSONObject contact(AddressBookParsedResult contact) throws JSONException {
        JSONObject person = new JSONObject().putOpt("name", first(contact.getNames()))
                .putOpt("nickname", first(contact.getNicknames())).putOpt("pronunciation", contact.getPronunciation());
        JSONArray addresses = null;
        for (int i = 0; contact.getAddresses() != null && i < contact.getAddresses().length; i++) {
            addresses = addresses == null ? new JSONArray() : addresses;
            addresses.put(new JSONObject().put("address", contact.getAddresses()[i]).put("type",
                    type(contact.getAddressTypes(), i, "WORK", "CELL", "PREF", "HOME", "VOICE")));
        }
        JSONArray urls = null;
        for (int i = 0; contact.getURLs() != null && i < contact.getURLs().length; i++) {
            urls = urls == null ? new JSONArray() : urls;
            urls.put(url(contact.getURLs()[i]));
        }
        return new JSONObject().put("person", person).putOpt("phones", phones(contact.getPhoneNumbers(),
                contact.getPhoneTypes())).putOpt("emails", emails(contact.getEmails(), contact.getEmailTypes()))
                .putOpt("instantMessenger", contact.getInstantMessenger()).putOpt("note", contact.getNote())
                .putOpt("addresses", addresses).putOpt("org", contact.getOrg())
                .putOpt("birthday", contact.getBirthday()).putOpt("title", contact.getTitle()).putOpt("urls", urls);
    }

    private static JSONObject event(CalendarParsedResult event) throws JSONException {
        JSONObject json = new JSONObject().putOpt("summary", event.getSummary())
                .put("start", new JSONObject().put("utcTime", event.getStartTimestamp()))
                .put("isAllDay", event.isStartAllDay()).put("isEndAllDay", event.isEndAllDay())
                .putOpt("organizer", event.getOrganizer()).putOpt("attendees", strings(event.getAttendees()))
                .putOpt("description", event.getDescription()).putOpt("location", event.getLocation());
        if (event.getEnd() != null) {
            json.put("end", new JSONObject().put("utcTime", event.getEndTimestamp()));
        }
        if (!Double.isNaN(event.getLatitude())) {
            json.put("geoPoint", new JSONObject().put("latitude", event.getLatitude())
                    .put("longitude", event.getLongitude()));
        }
        return json;
    }

    private static JSONObject url(String url) throws JSONException {
        return new JSONObject().put("url", url);
    }

    private static JSONObject phone(String number, String type) throws JSONException {
        return new JSONObject().put("number", number).put("type", type(new String[] {type}, 0, "WORK", "HOME", "FAX",
                "CELL"));
    }

    private static JSONArray phones(String[] numbers, String[] types) throws JSONException {
        if (numbers == null) {
            return null;
        }
        JSONArray phones = new JSONArray();
        for (int i = 0; i < numbers.length; i++) {
            phones.put(phone(numbers[i], types == null ? null : types[i]));
        }
        return phones;
    }

    private static JSONArray emails(String[] addresses, String[] types) throws JSONException {
        if (addresses == null) {
            return null;
        }
        JSONArray emails = new JSONArray();
        for (int i = 0; i < addresses.length; i++) {
            emails.put(new JSONObject().put("address", addresses[i]).put("type", type(types, i, "WORK", "HOME")));
        }
        return emails;
    }

    /** The SDK's type constant of zxing's type word: 1 + the index of the first name it holds, else 0. */
    private static int type(String[] types, int index, String... names) {
        String type = types == null || types[index] == null ? "" : types[index].toUpperCase(Locale.ROOT);
        for (int i = 0; i < names.length; i++) {
            if (type.contains(names[i])) {
                return i + 1;
            }
        }
        return 0;
    }

    private static JSONArray strings(String[] values) {
        if (values == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array;
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }
}
