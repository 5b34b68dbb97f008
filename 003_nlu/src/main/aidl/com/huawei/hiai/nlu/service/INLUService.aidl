package com.huawei.hiai.nlu.service;

import com.huawei.hiai.nlu.service.INLUCallback;

/**
 * The engine's NLU service, bound with action "com.huawei.hiai.nlu.service.INLUService" in package
 * "com.huawei.hiai". Each query takes the request (JSON with "text", or plain text), returns the
 * JSON answer {"code", "message", ...} and, when a callback is given, sends it there too.
 */
interface INLUService {
    String getWordSegment(String requestJson, INLUCallback callback);

    String getWordPos(String requestJson, INLUCallback callback);

    String getEntity(String requestJson, INLUCallback callback);

    String getChatIntention(String requestJson, INLUCallback callback);

    String getAssistantIntention(String requestJson, INLUCallback callback);

    String getChatNlpResult(String requestJson, INLUCallback callback);

    String getAppNlpResult(String requestJson, INLUCallback callback);

    String getKeywords(String requestJson, INLUCallback callback);

    String getCategory(String requestJson, INLUCallback callback);

    /**
     * Loads the engine's local model; returns 0 on success.
     */
    int systemInit();
}
