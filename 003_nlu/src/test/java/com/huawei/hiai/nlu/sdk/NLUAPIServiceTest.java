/*
 * Tests the NLUAPIService singleton against the plugin stub: init and unbind, the nine text
 * queries, JSON parsing, parameter checks, and merging of user words into segmentation and
 * part-of-speech results. Because one instance is shared by every test, connect installs the
 * engine and re-inits it, and tearDown destroys it after each test. Query lets all nine
 * listener-taking methods be driven by one loop.
 */
package com.huawei.hiai.nlu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.sdk.NLUConstants.ErrorCode;
import com.huawei.hiai.stub.EngineApp;
import com.huawei.hiai.stub.StubNluService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NLUAPIServiceTest {
    private interface Query {
        ResponseResult ask(String request, int reqType, OnResultListener<ResponseResult> listener);
    }

    private final NLUAPIService api = NLUAPIService.getInstance();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Installs the engine, inits NLU and returns what the init listener got. */
    private Integer connect(boolean isLoadModel) {
        EngineApp.install(EngineApp.PLUGIN_VERSION_CODE);
        // A one-element array lets the lambda store the init code. It stays null if the callback
        // has not run by the time the looper is idled.
        Integer[] code = new Integer[1];
        api.init(app, result -> code[0] = result, isLoadModel);
        ShadowLooper.idleMainLooper();
        return code[0];
    }

    @After
    public void tearDown() {
        api.onDestroy();
    }

    @Test
    public void initConnectsLoadsTheModelAndDestroyUnbinds() {
        int inits = StubNluService.systemInitCount();
        // Init with model loading must return 0 and raise the stub's system-init count by exactly
        // one.
        assertEquals(Integer.valueOf(0), connect(true));
        assertEquals(inits + 1, StubNluService.systemInitCount());
        api.onDestroy();
        assertTrue(Shadows.shadowOf(app).getBoundServiceConnections().isEmpty());
        // After onDestroy no connection stays bound, and exactly one was unbound.
        assertEquals(1, Shadows.shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void nineQueriesAnswerDirectlyAndThroughTheListener() throws Exception {
        connect(false);
        Query[] queries = {api::getWordSegment, api::getWordPos, api::getEntity, api::getChatIntention,
            api::getAssistantIntention, api::getChatNlpResult, api::getAppNlpResult, api::getKeywords,
            api::getCategory};
        for (Query query : queries) {
            // Capacity one, since each query should deliver a single result to its listener.
            BlockingQueue<ResponseResult> heard = new ArrayBlockingQueue<>(1);
            Thread[] thread = new Thread[1];
            ResponseResult res = query.ask("{\"text\":\"今天天气真好!\"}", NLUConstants.REQUEST_TYPE_LOCAL,
                result -> {
                    thread[0] = Thread.currentThread();
                    heard.add(result);
                });
            assertEquals(ErrorCode.SUCCESS_RESULT, res.getCode());
            // poll returns null after five seconds; later would then be null and the next line
            // fails.
            ResponseResult later = heard.poll(5, TimeUnit.SECONDS);
            assertEquals(res.getJsonRes(), later.getJsonRes());
            assertEquals(ErrorCode.SUCCESS_RESULT, later.getCode());
            // The listener must run on a thread other than the caller's, while the direct return
            // value is already available.
            assertNotSame(Thread.currentThread(), thread[0]);
        }
        assertEquals("[\"今天\",\"天\",\"气\",\"真好\",\"!\"]",
            words(api.getWordSegment("今天天气真好!", NLUConstants.REQUEST_TYPE_LOCAL), "words"));
        assertEquals("[{\"word\":\"今天\",\"tag\":\"t\"},{\"word\":\"天\",\"tag\":\"n\"}]",
            words(api.getWordPos("今天天", NLUConstants.REQUEST_TYPE_LOCAL), "pos"));
    }

    @Test
    public void anAnswerThatIsNotJsonIsASystemError() {
        ResponseResult result = ResponseResult.parserResult("busy");
        assertEquals(ErrorCode.SYSTEM_ERROR, result.getCode());
        assertEquals("busy", result.getJsonRes());
    }

    @Test
    public void nullRequestOrCloudTypeIsInvalidWithoutAServiceCall() {
        connect(false);
        api.onDestroy();
        ResponseResult noRequest = api.getKeywords(null, NLUConstants.REQUEST_TYPE_LOCAL);
        ResponseResult cloud = api.getWordSegment("今天", NLUConstants.REQUEST_TYPE_CLOUD);
        ResponseResult cloudLocal = api.getChatIntention("今天", NLUConstants.REQUEST_TYPE_CLOUD_LOCAL);
        assertEquals(ErrorCode.INVALID_PARAM, noRequest.getCode());
        assertEquals(ErrorCode.INVALID_PARAM, cloud.getCode());
        assertEquals(ErrorCode.INVALID_PARAM, cloudLocal.getCode());
        // No bind was started, so the service was not called.
        assertTrue(Shadows.shadowOf(app).getBoundServiceConnections().isEmpty());
        // Not bound: a local query gives SYSTEM_ERROR.
        assertEquals(ErrorCode.SYSTEM_ERROR, api.getEntity("今天", NLUConstants.REQUEST_TYPE_LOCAL).getCode());
    }

    @Test
    public void userWordsMergeIntoSegmentationAndPos() throws Exception {
        connect(false);
        Map<String, String> words = new HashMap<>();
        words.put("天气", "n");
        words.put("真好!", null);
        words.put("天气预报", "nz");
        // All three words are accepted, including one whose nature is null.
        assertEquals(words.keySet(), api.loadUserWord(words, false).keySet());
        assertEquals("[\"今天\",\"天气\",\"真好!\"]",
            words(api.getWordSegmentWithUserWord("今天天气真好!", NLUConstants.REQUEST_TYPE_LOCAL), "words"));
        // The stub tags the word loaded with a null nature as "ne", and the loaded nature "n" is
        // kept for "天气".
        assertEquals("[{\"word\":\"天气\",\"tag\":\"n\"},{\"word\":\"真好!\",\"tag\":\"ne\"}]",
            words(api.getWordPosWithUserWord("天气真好!", NLUConstants.REQUEST_TYPE_LOCAL), "pos"));
        BlockingQueue<ResponseResult> heard = new ArrayBlockingQueue<>(1);
        api.getWordSegmentWithUserWord("天气", NLUConstants.REQUEST_TYPE_LOCAL, heard::add);
        assertEquals("[\"天气\"]", words(heard.poll(5, TimeUnit.SECONDS), "words"));

        // A user word at the end of the text, inside a longer user word, is merged too.
        assertEquals("[\"明天\",\"天\",\"气\",\"预\"]",
            words(api.getWordSegment("明天天气预", NLUConstants.REQUEST_TYPE_LOCAL), "words"));
        // Tracing "明天天气预": "天"+"气" merges into the user word "天气". "天气预报" cannot match because the
        // text stops after "预", which stays alone and is tagged "n".
        assertEquals("[\"明天\",\"天气\",\"预\"]",
            words(api.getWordSegmentWithUserWord("明天天气预", NLUConstants.REQUEST_TYPE_LOCAL), "words"));
        assertEquals("[{\"word\":\"天气\",\"tag\":\"n\"},{\"word\":\"预\",\"tag\":\"n\"}]",
            words(api.getWordPosWithUserWord("天气预", NLUConstants.REQUEST_TYPE_LOCAL), "pos"));
    }

    @Test
    public void loadUserWordKeepsTheLengthAndCountLimits() {
        String twenty = "一二三四五六七八九十一二三四五六七八九十";
        Map<String, String> words = new HashMap<>();
        words.put(twenty, "n");
        words.put(twenty + "一", "n");
        // Twenty characters pass and twenty-one are dropped, so only the first word is kept.
        assertEquals(Collections.singleton(twenty), api.loadUserWord(words, false).keySet());

        Map<String, String> full = new HashMap<>();
        for (int i = 0; i < NLUConstants.HOT_WORDS_MAX_COUNT; i++) {
            full.put("w" + i, "n");
        }
        assertEquals(NLUConstants.HOT_WORDS_MAX_COUNT, api.loadUserWord(full, false).size());
        Map<String, String> one = new HashMap<>();
        one.put("w0", "n");
        // After a full load with false, loading "w0" again with true keeps the count at the limit:
        // the earlier words remain, and the duplicate adds nothing.
        assertEquals(NLUConstants.HOT_WORDS_MAX_COUNT, api.loadUserWord(one, true).size());
        one.put("new", "n");
        // The set is already at the limit, so with true the extra word is not taken.
        assertNull(api.loadUserWord(one, true).get("new"));
        full.put("new", "n");
        // With false, a map one word over the limit still comes back without "new".
        assertNull(api.loadUserWord(full, false).get("new"));
    }

    private static String words(ResponseResult result, String key) throws Exception {
        assertEquals(ErrorCode.SUCCESS_RESULT, result.getCode());
        // Asserts success first, then returns the JSON array under the given key as compact text
        // for string comparison.
        return new JSONObject(result.getJsonRes()).getJSONArray(key).toString();
    }
}
