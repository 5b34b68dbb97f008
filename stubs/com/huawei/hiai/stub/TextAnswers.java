/*
 * Part of the stand-in engine app for Robolectric runs: the answers of the text detectors (OCR,
 * tables, templates, document conversion and text tracking). What it "reads" is what it measured:
 * a text block is the box of the input's non-white pixels, its lines are the bands of inked rows in
 * that box, a table's cells lie between the rules of a drawn grid, and each text is a plain
 * description of the ink found there (its size and mean colour).
 */
package com.huawei.hiai.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hiai.vision.common.IHiAIVisionCallback;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The text area of the stand-in vision engine.
 */
final class TextAnswers implements Answers {
    private static final int OCR_API = 659457;

    private static final int OCR_GENERAL_API = 659468;

    private static final int TABLE_API = 659496;

    private static final int TEMPLATE_API = 659512;

    private static final int DOC_CONVERT_API = 656465;

    private static final int TRACKING_API = 656475;

    private static final int TABLE_TYPE = 196614;

    /** A row or column of a table box that is inked over this share of its length is a rule. */
    private static final float RULE_SHARE = 0.9f;

    /** The text bundle that the tracker follows (input coordinates), null before an OCR result. */
    private Bundle mTracked;

    /** The inked box of the frame that the tracked text was read in. */
    private Rect mTrackedBox;

    /** Whether the tracker records frames while an OCR runs. */
    private boolean mRecording;

    @Override
    public boolean run(int apiId, Bundle input, IHiAIVisionCallback callback) throws RemoteException {
        Bitmap bitmap = input.getParcelable("bitmap_input");
        switch (apiId) {
            case OCR_API:
            case OCR_GENERAL_API:
                callback.onResult(textBundle(read(bitmap, scale(input, bitmap))));
                return true;
            case TABLE_API:
                callback.onResult(tableBundle(bitmap, scale(input, bitmap)));
                return true;
            case TEMPLATE_API:
                callback.onResult(template(bitmap, input.getString("template_input_json")));
                return true;
            case DOC_CONVERT_API:
                convert(bitmap, callback);
                return true;
            case TRACKING_API:
                callback.onResult(track(input, bitmap));
                return true;
            default:
                return false;
        }
    }

    @Override
    public AnnotateResult detect(LegacyCall call) {
        if (!"visionDetectTexts".equals(call.method)) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", 0);
            if (call.type() == TABLE_TYPE) {
                result.put("table_content", tableJson(grid(call.bitmap), call.bitmap).toString());
            } else if (call.type() >= 196609 && call.type() <= 196612) {
                result.put("common_text", textJson(read(call.bitmap, 1f)).toString());
            } else {
                return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new AnnotateResult(result.toString(), null);
    }

    /** A text line or block as read: its box in input coordinates and its text. */
    private static final class Piece {
        final Rect rect;

        final String value;

        final List<Piece> lines = new ArrayList<>();

        Piece(Rect rect, String value) {
            this.rect = rect;
            this.value = value;
        }
    }

    /** The factor from the sent bitmap back to the input image (origin_width), 1 without it. */
    private static float scale(Bundle input, Bitmap bitmap) {
        int origin = input.getInt("origin_width", 0);
        return origin > 0 ? (float) origin / bitmap.getWidth() : 1f;
    }

    private static Rect scaled(Rect rect, float scale) {
        return new Rect(Math.round(rect.left * scale), Math.round(rect.top * scale), Math.round(rect.right * scale),
                Math.round(rect.bottom * scale));
    }

    private static ImageFacts facts(Bitmap bitmap, Rect rect) {
        return ImageFacts.of(Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()));
    }

    /** What was measured in a region: the size (in input pixels) and mean colour of its ink. */
    private static String describe(Rect inputRect, int color) {
        return inputRect.width() + "x" + inputRect.height() + " ink, rgb(" + Color.red(color) + ","
                + Color.green(color) + "," + Color.blue(color) + ")";
    }

    /** Reads the text of a bitmap: one block, the inked box, with a line per band of inked rows. */
    private static List<Piece> read(Bitmap bitmap, float scale) {
        List<Piece> blocks = new ArrayList<>();
        ImageFacts facts = ImageFacts.of(bitmap);
        if (facts.box == null) {
            return blocks;
        }
        Rect box = facts.box;
        boolean[] inked = new boolean[box.height()];
        for (int y = 0; y < inked.length; y++) {
            inked[y] = facts(bitmap, new Rect(box.left, box.top + y, box.right, box.top + y + 1)).box != null;
        }
        StringBuilder value = new StringBuilder();
        List<Piece> lines = new ArrayList<>();
        for (int[] band : bands(inked)) {
            ImageFacts line = facts(bitmap, new Rect(box.left, box.top + band[0], box.right, box.top + band[1]));
            Rect rect = scaled(new Rect(box.left + line.box.left, box.top + band[0], box.left + line.box.right,
                    box.top + band[1]), scale);
            lines.add(new Piece(rect, describe(rect, line.meanColor)));
            value.append(value.length() > 0 ? "\n" : "").append(lines.get(lines.size() - 1).value);
        }
        Piece block = new Piece(scaled(box, scale), value.toString());
        block.lines.addAll(lines);
        blocks.add(block);
        return blocks;
    }

    /** The runs of true values, each as {start, end}. */
    private static List<int[]> bands(boolean[] marks) {
        List<int[]> bands = new ArrayList<>();
        for (int i = 0; i < marks.length; i++) {
            if (marks[i] && (i == 0 || !marks[i - 1])) {
                bands.add(new int[] {i, i + 1});
            } else if (marks[i]) {
                bands.get(bands.size() - 1)[1] = i + 1;
            }
        }
        return bands;
    }

    private static String joined(List<Piece> pieces) {
        StringBuilder value = new StringBuilder();
        for (Piece piece : pieces) {
            value.append(value.length() > 0 ? "\n" : "").append(piece.value);
        }
        return value.toString();
    }

    /** The Text bundle: text_value, text_blocks, each with text_value, text_rect, text_lines. */
    private static Bundle textBundle(List<Piece> blocks) {
        Bundle text = new Bundle();
        text.putString("text_value", joined(blocks));
        text.putParcelableArrayList("text_blocks", pieceBundles(blocks));
        return text;
    }

    private static ArrayList<Bundle> pieceBundles(List<Piece> pieces) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (Piece piece : pieces) {
            Bundle bundle = new Bundle();
            bundle.putString("text_value", piece.value);
            bundle.putParcelable("text_rect", piece.rect);
            if (!piece.lines.isEmpty()) {
                bundle.putParcelableArrayList("text_lines", pieceBundles(piece.lines));
            }
            bundles.add(bundle);
        }
        return bundles;
    }

    /** The Text JSON of the legacy service: value, blocks, each with value, rect, lines. */
    private static JSONObject textJson(List<Piece> blocks) throws JSONException {
        return new JSONObject().put("value", joined(blocks)).put("blocks", pieceJson(blocks));
    }

    private static JSONArray pieceJson(List<Piece> pieces) throws JSONException {
        JSONArray array = new JSONArray();
        for (Piece piece : pieces) {
            JSONObject json = new JSONObject().put("value", piece.value).put("rect", FaceAnswers.rect(piece.rect));
            if (!piece.lines.isEmpty()) {
                json.put("lines", pieceJson(piece.lines));
            }
            array.put(json);
        }
        return array;
    }

    /**
     * The cells of a drawn grid, in bitmap coordinates, row by row: the spaces between the rules
     * (rows and columns of the inked box that are nearly all ink). Empty without two rules each way.
     */
    private static List<List<Rect>> grid(Bitmap bitmap) {
        List<List<Rect>> rows = new ArrayList<>();
        Rect box = ImageFacts.of(bitmap).box;
        if (box == null) {
            return rows;
        }
        boolean[] rowRules = new boolean[box.height()];
        for (int y = 0; y < rowRules.length; y++) {
            Rect row = new Rect(box.left, box.top + y, box.right, box.top + y + 1);
            rowRules[y] = facts(bitmap, row).inkPixels >= RULE_SHARE * box.width();
        }
        boolean[] columnRules = new boolean[box.width()];
        for (int x = 0; x < columnRules.length; x++) {
            Rect column = new Rect(box.left + x, box.top, box.left + x + 1, box.bottom);
            columnRules[x] = facts(bitmap, column).inkPixels >= RULE_SHARE * box.height();
        }
        List<int[]> horizontal = bands(rowRules);
        List<int[]> vertical = bands(columnRules);
        for (int i = 0; i + 1 < horizontal.size() && vertical.size() > 1; i++) {
            List<Rect> cells = new ArrayList<>();
            for (int j = 0; j + 1 < vertical.size(); j++) {
                cells.add(new Rect(box.left + vertical.get(j)[1], box.top + horizontal.get(i)[1],
                        box.left + vertical.get(j + 1)[0], box.top + horizontal.get(i + 1)[0]));
            }
            rows.add(cells);
        }
        return rows;
    }

    /** The word of a cell: what ink it holds, or "blank". */
    private static String cellWord(Bitmap bitmap, Rect cell, float scale) {
        if (cell.isEmpty()) {
            return "blank";
        }
        ImageFacts facts = facts(bitmap, cell);
        return facts.box == null ? "blank" : describe(scaled(facts.box, scale), facts.meanColor);
    }

    /** The Table bundle (table_* keys): one table when a grid is found. */
    private static Bundle tableBundle(Bitmap bitmap, float scale) {
        List<List<Rect>> grid = grid(bitmap);
        ArrayList<Bundle> body = new ArrayList<>();
        for (int i = 0; i < grid.size(); i++) {
            for (int j = 0; j < grid.get(i).size(); j++) {
                Rect cell = grid.get(i).get(j);
                Rect rect = scaled(cell, scale);
                Bundle corners = new Bundle();
                corners.putInt("table_tl_x", rect.left);
                corners.putInt("table_tl_y", rect.top);
                corners.putInt("table_tr_x", rect.right);
                corners.putInt("table_tr_y", rect.top);
                corners.putInt("table_br_x", rect.right);
                corners.putInt("table_br_y", rect.bottom);
                corners.putInt("table_bl_x", rect.left);
                corners.putInt("table_bl_y", rect.bottom);
                ArrayList<Bundle> box = new ArrayList<>();
                box.add(corners);
                ArrayList<String> words = new ArrayList<>();
                words.add(cellWord(bitmap, cell, scale));
                Bundle bundle = new Bundle();
                bundle.putInt("table_start_row", i);
                bundle.putInt("table_end_row", i);
                bundle.putInt("table_start_col", j);
                bundle.putInt("table_end_col", j);
                bundle.putStringArrayList("table_word", words);
                bundle.putParcelableArrayList("table_box_coordinate", box);
                body.add(bundle);
            }
        }
        ArrayList<Bundle> tables = new ArrayList<>();
        if (!body.isEmpty()) {
            Bundle table = new Bundle();
            table.putInt("table_id", 0);
            table.putStringArray("table_header", new String[0]);
            table.putStringArray("table_footer", new String[0]);
            table.putParcelableArrayList("table_body", body);
            tables.add(table);
        }
        Bundle result = new Bundle();
        result.putInt("table_table_count", tables.size());
        result.putParcelableArrayList("table_table", tables);
        return result;
    }

    /** The Table JSON of the legacy service, the same content as the bundle. */
    private static JSONObject tableJson(List<List<Rect>> grid, Bitmap bitmap) throws JSONException {
        JSONArray body = new JSONArray();
        for (int i = 0; i < grid.size(); i++) {
            for (int j = 0; j < grid.get(i).size(); j++) {
                Rect cell = grid.get(i).get(j);
                JSONObject corners = new JSONObject().put("tl_x", cell.left).put("tl_y", cell.top)
                        .put("tr_x", cell.right).put("tr_y", cell.top).put("br_x", cell.right)
                        .put("br_y", cell.bottom).put("bl_x", cell.left).put("bl_y", cell.bottom);
                body.put(new JSONObject().put("start_row", i).put("end_row", i).put("start_col", j)
                        .put("end_col", j).put("word", new JSONArray().put(cellWord(bitmap, cell, 1f)))
                        .put("box_coordinate", new JSONArray().put(corners)));
            }
        }
        JSONArray tables = new JSONArray();
        if (body.length() > 0) {
            tables.put(new JSONObject().put("id", 0).put("headers", new JSONArray()).put("footers", new JSONArray())
                    .put("body", body));
        }
        return new JSONObject().put("table_count", tables.length()).put("table", tables);
    }

    /**
     * The template answer (card_type 6): one entry per region of the template's reg_inf. A
     * region's bbox.location is {left, top, right, bottom} in the template's template_rect; it is
     * mapped onto the user's image (user_ori_img_size), and its value is what ink lies there.
     */
    private static Bundle template(Bitmap bitmap, String templateJson) {
        Bundle result = new Bundle();
        result.putInt("card_type", 6);
        ArrayList<Bundle> data = new ArrayList<>();
        try {
            if (templateJson == null) {
                throw new JSONException("no template");
            }
            JSONObject template = new JSONObject(templateJson);
            JSONObject user = template.getJSONObject("user_ori_img_size");
            JSONObject size = template.optJSONObject("template_rect");
            float toUserX = size == null ? 1f : (float) user.getInt("width") / size.getInt("width");
            float toUserY = size == null ? 1f : (float) user.getInt("height") / size.getInt("height");
            float toBitmap = (float) bitmap.getWidth() / user.getInt("width");
            JSONArray regions = template.optJSONArray("reg_inf");
            for (int i = 0; regions != null && i < regions.length(); i++) {
                JSONObject bbox = regions.getJSONObject(i).getJSONObject("bbox");
                JSONArray location = bbox.getJSONArray("location");
                Rect rect = new Rect(Math.round(location.getInt(0) * toUserX), Math.round(location.getInt(1) * toUserY),
                        Math.round(location.getInt(2) * toUserX), Math.round(location.getInt(3) * toUserY));
                Rect inBitmap = scaled(rect, toBitmap);
                boolean inside = inBitmap.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                ImageFacts facts = inside && !inBitmap.isEmpty() ? facts(bitmap, inBitmap) : null;
                boolean inked = facts != null && facts.box != null;
                Bundle entry = new Bundle();
                float share = inked ? (float) facts.inkPixels / (inBitmap.width() * inBitmap.height()) : 0f;
                entry.putFloat("probability", share);
                entry.putParcelableArray("corner_points", new Point[] {new Point(rect.left, rect.top),
                    new Point(rect.right, rect.top), new Point(rect.right, rect.bottom),
                    new Point(rect.left, rect.bottom)});
                entry.putString("word_key", bbox.optString("name"));
                entry.putString("word_value",
                        inked ? describe(scaled(facts.box, 1f / toBitmap), facts.meanColor) : "blank");
                data.add(entry);
            }
            result.putInt("template_error_code", 0);
        } catch (JSONException e) {
            result.putInt("template_error_code", 201);
        }
        result.putParcelableArrayList("template_data", data);
        return result;
    }

    /**
     * Document conversion in four reports: the document (the inked box) is found (1), cut out (2),
     * doubled in size (3, super resolution) and read (4, in the doubled image's coordinates). An
     * image with no ink holds no document: that is an engine error, 101.
     */
    private static void convert(Bitmap bitmap, IHiAIVisionCallback callback) throws RemoteException {
        Rect box = ImageFacts.of(bitmap).box;
        if (box == null) {
            callback.onError(101);
            return;
        }
        Bundle detect = state(1);
        ArrayList<Integer> corners = new ArrayList<>();
        int[] xy = {box.left, box.top, box.right, box.top, box.right, box.bottom, box.left, box.bottom};
        for (int value : xy) {
            corners.add(value);
        }
        detect.putIntegerArrayList("docrefine_detect", corners);
        callback.onResult(detect);
        Bitmap document = Bitmap.createBitmap(bitmap, box.left, box.top, box.width(), box.height());
        Bundle refine = state(2);
        refine.putParcelable("docrefine_refine", document);
        callback.onResult(refine);
        Bitmap doubled = Bitmap.createScaledBitmap(document, box.width() * 2, box.height() * 2, false);
        Bundle superResolution = state(3);
        superResolution.putParcelable("bitmap_output", doubled);
        callback.onResult(superResolution);
        Bundle text = textBundle(read(doubled, 1f));
        text.putInt("convert_state", 4);
        text.putInt("result_code", 0);
        callback.onResult(text);
    }

    private static Bundle state(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt("convert_state", state);
        bundle.putInt("result_code", 0);
        return bundle;
    }

    /**
     * The text tracker. It waits for frames to record (state 0) until an OCR starts, waits for the
     * OCR result while recording (1), then follows the OCR text: the text moves with the inked box
     * of each frame (2), unless the box's area grew or shrank by half or more (3) or it is gone
     * (4). Release forgets the text.
     */
    private synchronized Bundle track(Bundle input, Bitmap bitmap) {
        String control = input.getString("tracking_control_info");
        Rect box = null;
        if (bitmap != null) {
            box = ImageFacts.of(bitmap).box;
            box = box == null ? null : scaled(box, scale(input, bitmap));
        }
        Bundle result = new Bundle();
        int state = 0;
        if ("tracker_release".equals(control)) {
            mTracked = null;
            mRecording = false;
        } else if ("tracker_stop_recording".equals(control)) {
            mRecording = false;
            state = mTracked == null ? 0 : 2;
        } else if ("tracker_start_recording_images".equals(control)) {
            mRecording = true;
            state = 1;
        } else if ("tracker_update_detect_result".equals(control)) {
            mRecording = false;
            mTracked = input.getParcelable("tracking_object");
            mTrackedBox = box;
            state = mTracked == null ? 0 : 2;
            result.putBundle("tracking_object", mTracked);
        } else if (mTracked == null) {
            state = mRecording ? 1 : 0;
        } else if (box == null || mTrackedBox == null) {
            state = 4;
        } else {
            float area = (float) (box.width() * box.height()) / (mTrackedBox.width() * mTrackedBox.height());
            state = area >= 1.5f || area <= 0.5f ? 3 : 2;
            int dx = box.left - mTrackedBox.left;
            result.putBundle("tracking_object", moved(mTracked, dx, box.top - mTrackedBox.top));
        }
        result.putBoolean("tracking_ocr_result_available", result.containsKey("tracking_object"));
        result.putString("tracking_ocr_state", "tracking_state_" + state);
        return result;
    }

    /** A copy of a Text bundle with every text_rect moved by (dx, dy). */
    private static Bundle moved(Bundle text, int dx, int dy) {
        Bundle copy = new Bundle(text);
        Rect rect = copy.getParcelable("text_rect");
        if (rect != null) {
            Rect shifted = new Rect(rect);
            shifted.offset(dx, dy);
            copy.putParcelable("text_rect", shifted);
        }
        for (String key : new String[] {"text_blocks", "text_lines"}) {
            ArrayList<Parcelable> children = copy.getParcelableArrayList(key);
            if (children != null) {
                ArrayList<Bundle> shifted = new ArrayList<>();
                for (Parcelable child : children) {
                    shifted.add(moved((Bundle) child, dx, dy));
                }
                copy.putParcelableArrayList(key, shifted);
            }
        }
        return copy;
    }
}
