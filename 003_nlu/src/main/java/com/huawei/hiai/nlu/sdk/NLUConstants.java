/*
 * Shared constants for the NLU SDK: service binding names, request and result JSON keys, request
 * type codes, user-word limits, default collection sizes and error codes. NLUAPIService uses the
 * request types, JSON labels and limits to route queries and to merge loaded user words into
 * segmentation and part-of-speech results.
 */
package com.huawei.hiai.nlu.sdk;

/**
 * The private or public constants provided by NLP sdk.
 */
public class NLUConstants {

    /**
     * NLUConstants constructor
     */
    private NLUConstants() {
    }

    public static final String BIND_NLP_SERVICE_ACTION = "com.huawei.hiai.nlu.service.INLUService";

    public static final String BIND_NLP_SERVICE_PACKAGE = "com.huawei.hiai";

    public static final int WAIT_TIME = 10000;

    public static final String NLP_REQ_TEXT = "text";

    public static final String NLP_REQ_TYPE = "type";

    public static final String NLP_REQ_NUMBER = "number";

    public static final String NLP_REQ_ISSENDER = "isSender";

    public static final String NLP_REQ_TIMESTAMP = "timestamp";

    public static final String NLP_REQ_CATEGORY = "category";

    public static final String NLP_REQ_MODULE = "module";

    public static final String NLP_REQ_MODULEPOLICY = "modulePolicy";

    public static final String NLP_REQ_MODULETYPE = "type";

    /**
     * NLUAPIService's query methods accept only this value; 1 and 2 return INVALID_PARAM without
     * calling the service.
     */
    public static final int REQUEST_TYPE_LOCAL = 0;

    public static final int REQUEST_TYPE_CLOUD = 1;

    public static final int REQUEST_TYPE_CLOUD_LOCAL = 2;

    public static final int TYPE_WORDS_LOW = 0;

    public static final int TYPE_WORDS_MIXED = 1;

    public static final long TYPE_WORDS_HIGHT = Long.MAX_VALUE;

    /**
     * Key of the array of word and tag objects that hasPosResults reads and rewrites, while
     * "words" holds plain strings.
     */
    public static final String JSON_POS_LABEL = "pos";

    public static final String JSON_WORD_LABEL = "word";

    public static final String JSON_TAG_LABEL = "tag";

    public static final String JSON_WORDS_LABEL = "words";

    /**
     * Measured with String.length(); longer user words are skipped by both loadUserWord and
     * TrieTree.insert.
     */
    public static final int HOT_WORDS_MAX_LENGTH = 20;

    /**
     * Incremental loads subtract words already loaded, so 9995 loaded plus 10 new with 6
     * duplicates gives 9999 and is accepted.
     */
    public static final int HOT_WORDS_MAX_COUNT = 10000;

    public static final int DEFUTE_BUFFER_SIZE = 1 << 4;

    public static final int DEFUTE_LIST_SIZE = 10;

    public static final int DEFUTE_MAP_SIZE = 1 << 4;

    /**
     * Define the return code.
     */
    public static class ErrorCode {
        public static final String CODE = "code";

        public static final String MESSAGE = "message";

        /**
         * Only results with this code are merged with user words.
         */
        public static final int SUCCESS_RESULT = 0;

        public static final int SYSTEM_BUSY = 1;

        public static final int INVALID_PARAM = 2;

        public static final int SYSTEM_ERROR = 4;
    }
}
