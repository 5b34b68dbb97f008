package com.huawei.hiai.nlu.service;

/**
 * Receives the JSON answer of an NLU query from the engine.
 */
interface INLUCallback {
    /**
     * The engine's answer, the same JSON string that the query returns.
     */
    void onNluResult(String resultJson);
}
