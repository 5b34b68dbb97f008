/*
 * Stand-in of the engine app's NLU service (INLUService), for Robolectric runs: it splits the text
 * into words by a small fixed word list (longest match, then runs of ASCII letters or digits, then
 * single characters) and tags each word by a simple rule.
 */
package com.huawei.hiai.stub;

import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The NLU service of the stand-in engine.
 */
public class StubNluService extends INLUService.Stub {
    /** The words that the stand-in knows, with their tags; other words are tagged by class. */
    private static final Map<String, String> WORDS = new LinkedHashMap<>();

    private static final int MAX_WORD_LENGTH = 2;

    private static final AtomicInteger SYSTEM_INITS = new AtomicInteger();

    static {
        WORDS.put("今天", "t");
        WORDS.put("明天", "t");
        WORDS.put("我们", "r");
        WORDS.put("喜欢", "v");
        WORDS.put("真好", "a");
        WORDS.put("北京", "ns");
    }

    /**
     * @return how many times the SDK has called systemInit on any instance
     */
    public static int systemInitCount() {
        return SYSTEM_INITS.get();
    }

    @Override
    public String getWordSegment(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "words");
    }

    @Override
    public String getWordPos(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "pos");
    }

    @Override
    public String getEntity(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "entity");
    }

    @Override
    public String getChatIntention(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "chatIntention");
    }

    @Override
    public String getAssistantIntention(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "assistantIntention");
    }

    @Override
    public String getChatNlpResult(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "chatNlp");
    }

    @Override
    public String getAppNlpResult(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "appNlp");
    }

    @Override
    public String getKeywords(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "keywords");
    }

    @Override
    public String getCategory(String requestJson, INLUCallback callback) {
        return answer(requestJson, callback, "category");
    }

    @Override
    public int systemInit() {
        SYSTEM_INITS.incrementAndGet();
        return 0;
    }

    /**
     * Builds {"code","message",...} for the request's text and sends it to the callback too.
     */
    private static String answer(String request, INLUCallback callback, String query) {
        String result;
        try {
            result = answer(text(request), query).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            Async.run(() -> callback.onNluResult(result));
        }
        return result;
    }

    private static JSONObject answer(String text, String query) throws JSONException {
        JSONObject json = new JSONObject();
        List<String> words = split(text);
        if (words.isEmpty()) {
            return json.put("code", 2).put("message", "text is empty");
        }
        json.put("code", 0);
        if ("words".equals(query)) {
            return json.put("message", "success").put("words", new JSONArray(words));
        }
        if ("pos".equals(query)) {
            JSONArray pos = new JSONArray();
            for (String word : words) {
                pos.put(new JSONObject().put("word", word).put("tag", tag(word)));
            }
            return json.put("message", "success").put("pos", pos);
        }
        return json.put("message", query + " of " + words.size() + " words");
    }

    /** The request is JSON with "text", or the plain text itself. */
    private static String text(String request) {
        try {
            return new JSONObject(request).getString("text");
        } catch (JSONException e) {
            return request;
        }
    }

    private static List<String> split(String text) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int end = i + 1;
            for (int len = Math.min(MAX_WORD_LENGTH, text.length() - i); len > 1; len--) {
                if (WORDS.containsKey(text.substring(i, i + len))) {
                    end = i + len;
                    break;
                }
            }
            if (end == i + 1 && isAsciiWordChar(text.charAt(i))) {
                while (end < text.length() && isAsciiWordChar(text.charAt(end))) {
                    end++;
                }
            }
            if (!Character.isWhitespace(text.charAt(i))) {
                words.add(text.substring(i, end));
            }
            i = end;
        }
        return words;
    }

    private static boolean isAsciiWordChar(char c) {
        return c < 128 && Character.isLetterOrDigit(c);
    }

    /** Known words keep their tag; then numbers "m", Latin words "nx", punctuation "w", else "n". */
    private static String tag(String word) {
        char c = word.charAt(0);
        if (WORDS.containsKey(word)) {
            return WORDS.get(word);
        } else if (Character.isDigit(c)) {
            return "m";
        } else if (isAsciiWordChar(c)) {
            return "nx";
        } else if (!Character.isLetterOrDigit(c)) {
            return "w";
        }
        return "n";
    }
}
