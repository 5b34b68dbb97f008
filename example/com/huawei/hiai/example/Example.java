package com.huawei.hiai.example;

import android.content.Context;

import com.huawei.hiai.nlu.sdk.NLUAPIService;
import com.huawei.hiai.nlu.sdk.NLUConstants;
import com.huawei.hiai.stub.EngineApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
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
    }
}
