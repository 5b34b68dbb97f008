package com.huawei.hiai.nlu.sdk;

import android.content.Context;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.model.WordBean;
import com.huawei.hiai.nlu.sdk.NLUConstants.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *    NLUAPIService gives NLP capability.
 *    The following demo shows how to use NLUAPIService,
 *    <pre>
 *         <code>
 *              NLUAPIService.getInstance().init(mContext,
 *                  new OnResultListener<Integer>() {
 *                  @Override
 *                  public void onResult(Integer result) {
 *                      ResponseResult res = NLUAPIService.getInstance().getWordSegment(
 *                          "今天天气真好!", NLUConstants.REQUEST_TYPE_LOCAL);
 *                      if (res.getCode() == NLUConstants.ErrorCode.SUCCESS_RESULT) {
 *                          String jsonRes = res.getJsonRes();
 *                          Toast.makeText(mContext, jsonRes, Toast.LENGTH_SHORT).show();
 *                      }
 *                  }
 *              }, isLoadTextCorrectionModel);
 *             NLUAPIService.getInstance().onDestroy();
 *         </code>
 *    </pre>
 * </p>
 */
public class NLUAPIService {

    private static final String TAG = NLUAPIService.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one instance.
     */
    private static NLUAPIService sAPIService = new NLUAPIService();

    /**
     * Static, so the user dictionary is shared by every caller in the process and outlives
     * onDestroy, which only unbinds the service.
     */
    private static UserExtendWord userExtendWord = new UserExtendWord();

    /**
     * Get a NLUAPIService instance
     *
     * @return The sole NLUAPIService instance
     */
    public static final NLUAPIService getInstance() {
        return sAPIService;
    }

    /**
     * This interface should be called before invoke any other interfaces.<p>
     * You need to impliment the onResult function to get the init result.<p>
     *
     * @param context
     * @param listener This listener is used to notice semantic init result.
     * @param isLoadModel It indicates whether load local model.
     */
    public void init(Context context, OnResultListener<Integer> listener, boolean isLoadModel) {
        // This class keeps no connection state of its own; binding, and delivery of the init
        // result to the listener, are handled entirely by NLUAPILocalService.
        NLUAPILocalService.getInstance().bindService(context, listener, isLoadModel);
    }

    /**
     * getWordSegment method <p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL、NLUConstants.REQUEST_TYPE_CLOUD and
     * NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of word segment query
     */
    public ResponseResult getWordSegment(String requestJson, int reqType) {
        return getWordSegment(requestJson, reqType, null);
    }

    /**
     * getWordSegment method.<p>
     * It needs to be implimented with onResult function to get the word segment result.
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of word segmentation query.
     * @return The result of word segment query
     */
    public ResponseResult getWordSegment(String requestJson, int reqType, OnResultListener<ResponseResult> listener) {
        // Every query method follows the same pattern: a null request is rejected first, so it
        // yields INVALID_PARAM whatever reqType is.
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        // Cloud (1) and cloud plus local (2) take the else branch and return INVALID_PARAM
        // without contacting the service.
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getWordSegment(requestJson, listener);
            // The local service answers with a JSON string; parserResult turns it into the code
            // and payload handed back to the caller.
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getWordPos method.<p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD and
     * NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The part of speech result
     */
    public ResponseResult getWordPos(String requestJson, int reqType) {
        return getWordPos(requestJson, reqType, null);
    }

    /**
     * getWordPos method.<p>
     * It needs to be implimented with onResult function to get the part of speech result
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of word segmentation query
     * @return The result of part of speech
     */
    public ResponseResult getWordPos(String requestJson, int reqType, OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getWordPos(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getEntity method.<p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD and
     * NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of entity query
     */
    public ResponseResult getEntity(String requestJson, int reqType) {
        return getEntity(requestJson, reqType, null);
    }

    /**
     * getEntity method.<p>
     * It needs to be implimented with onResult function to get the entity result
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of entity query
     * @return The result of entity
     */
    public ResponseResult getEntity(String requestJson, int reqType, OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getEntity(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getChatIntention method.<p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD and
     * NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of chat intention query
     */
    public ResponseResult getChatIntention(String requestJson, int reqType) {
        return getChatIntention(requestJson, reqType, null);
    }

    /**
     * getChatIntention method.<p>
     * It needs to be implimented with onResult function to get the chat intention result.
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of chat intention query
     * @return The result of chat intention
     */
    public ResponseResult getChatIntention(String requestJson, int reqType,
        OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getChatIntention(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getAssistantIntention method. <p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD and
     * NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of assistant intention query
     */
    public ResponseResult getAssistantIntention(String requestJson, int reqType) {
        return getAssistantIntention(requestJson, reqType, null);
    }

    /**
     * getAssistantIntention method.<p>
     * It needs to be implimented with onResult function to get the assistant intention result.
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of assistant intention query
     * @return The result of assistant intention
     */
    public ResponseResult getAssistantIntention(String requestJson, int reqType,
        OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getAssistantIntention(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getChatNlpResult method. <p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD and
     * NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of chat semantic query
     */
    public ResponseResult getChatNlpResult(String requestJson, int reqType) {
        return getChatNlpResult(requestJson, reqType, null);
    }

    /**
     * getChatNlpResult method.<p>
     * It needs to be implimented with onResult function to get the chat semantic result
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of chat semantic query
     * @return The result of chat semantic
     */
    public ResponseResult getChatNlpResult(String requestJson, int reqType,
        OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getChatNlpResult(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getAppNlpResult method.<p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD
     * and NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of application semantic query
     */
    public ResponseResult getAppNlpResult(String requestJson, int reqType) {
        return getAppNlpResult(requestJson, reqType, null);
    }

    /**
     * getAppNlpResult method.<p>
     * It needs to be implimented with onResult function to get the application semantic result
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of application semantic query
     * @return The result of application semantic
     */
    public ResponseResult getAppNlpResult(String requestJson, int reqType,
        OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getAppNlpResult(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getKeywords method. <p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD
     * and NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of keyword query
     */
    public ResponseResult getKeywords(String requestJson, int reqType) {
        return getKeywords(requestJson, reqType, null);
    }

    /**
     * getKeywords method.<p>
     * It needs to be implimented with onResult function to get the return value.
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of keyword query
     * @return The result of keyword
     */
    public ResponseResult getKeywords(String requestJson, int reqType,
        OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getKeywords(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * getCategory method. <p>
     * reqType: The NLUConstants.REQUEST_TYPE_LOCAL, NLUConstants.REQUEST_TYPE_CLOUD
     * and NLUConstants.REQUEST_TYPE_CLOUD_LOCAL respectively represents the local, cloud and cloud + local services.<p>
     *
     * @param requestJson request json info
     * @param reqType request type
     * @return The result of classification query
     */
    public ResponseResult getCategory(String requestJson, int reqType) {
        return getCategory(requestJson, reqType, null);
    }

    /**
     * getCategory method.<p>
     * It needs to be implimented with onResult function to get the classification result.
     *
     * @param requestJson request json info
     * @param reqType request type
     * @param listener Indicates the result of classification query
     * @return The result of classification
     */
    public ResponseResult getCategory(String requestJson, int reqType,
        OnResultListener<ResponseResult> listener) {
        if (requestJson == null) {
            return new ResponseResult(ErrorCode.INVALID_PARAM, "requestJson invalid");
        }
        if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            String resultJson = NLUAPILocalService.getInstance().getCategory(requestJson, listener);
            return ResponseResult.parserResult(resultJson);
        } else {
            LogUtil.w(TAG, "Now only supprot local invoke type!");
            return new ResponseResult(ErrorCode.INVALID_PARAM, "reqType invalid");
        }
    }

    /**
     * onDestroy method.<p>
     * You need to invoke the onDestroy function when you release the APIService.
     */
    public void onDestroy() {
        // The user dictionary is held in the static userExtendWord and is not cleared here, so it
        // is still loaded after a later init.
        NLUAPILocalService.getInstance().unBindService();
    }

    /**
     * Get the user word from getWordSegment interface.
     *
     * @param requestJson query content text
     * @param reqType request type
     * @return The result of getWordSegment method.
     */
    public ResponseResult getWordSegmentWithUserWord(String requestJson, int reqType) {
        // User words are merged into this synchronous result only.
        ResponseResult respResult = getWordSegment(requestJson, reqType);
        return handleWordSegmentWithUserWord(respResult);
    }

    /**
     * Get the user word from getWordSegment interface
     *
     * @param requestJson query content text
     * @param reqType request type
     * @param listener Indicates the result of word segmentation query.
     */
    public ResponseResult getWordSegmentWithUserWord(String requestJson, int reqType,
            final OnResultListener<ResponseResult> listener) {
        // The caller's listener is wrapped so that the callback result gets user words merged. The
        // value returned here is the plain segmentation, not merged. listener must be non-null by
        // the time a callback arrives, because the wrapper calls it unconditionally.
        return getWordSegment(requestJson, reqType, new OnResultListener<ResponseResult>() {
            @Override
            public void onResult(ResponseResult result) {
                listener.onResult(handleWordSegmentWithUserWord(result));
            }
        });
    }

    /**
     * Merges user-dictionary words into a successful segmentation result. The input comes back
     * unchanged when no dictionary is loaded, the result is null or not SUCCESS_RESULT, the JSON
     * has no words array, no user word matches, or the JSON cannot be parsed.
     */
    private ResponseResult handleWordSegmentWithUserWord(ResponseResult respResult){
        if (!userExtendWord.isLoadExtendWord()) {
            return respResult;
        }

        if (respResult != null && respResult.getCode() == ErrorCode.SUCCESS_RESULT) {
            String result = respResult.getJsonRes();
            try {
                JSONObject jsonResult = new JSONObject(result);
                // hasWordsResults edits jsonResult in place; true means the words array has been
                // replaced.
                if (!hasWordsResults(jsonResult)) {
                    return respResult;
                }
                // A new ResponseResult is built from the edited JSON; the incoming object is not
                // modified here.
                respResult = ResponseResult.parserResult(jsonResult.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, "getWordSegmentWithUserWord err: JSONException");
                return respResult;
            }
        }
        return respResult;
    }

    /**
     * Besides testing, this rewrites jsonResult. When any user word is found in the text, it
     * replaces the words array with the combined segmentation and returns true.
     */
    private boolean hasWordsResults(JSONObject jsonResult) throws JSONException {
        if (!jsonResult.has(NLUConstants.JSON_WORDS_LABEL)) {
            return false;
        }

        List<WordBean> oriWordList = new ArrayList<>(NLUConstants.DEFUTE_LIST_SIZE); // normal size is 10.
        JSONArray words = jsonResult.getJSONArray(NLUConstants.JSON_WORDS_LABEL);
        StringBuilder oriTextSb = new StringBuilder(NLUConstants.DEFUTE_BUFFER_SIZE);
        int wordsLength = words.length();
        for (int i = 0; i < wordsLength; i++) {
            String word = words.getString(i);
            WordBean wordbean = new WordBean();
            wordbean.setWord(word);
            // Segments are joined with no separator to rebuild the text, e.g. ["今天","天气"] gives
            // "今天天气". User words are searched in that text, so a match may span segment
            // boundaries.
            oriTextSb.append(word);
            oriWordList.add(wordbean);
        }

        List<WordBean> entityWordList = new ArrayList<>(NLUConstants.DEFUTE_LIST_SIZE); // normal size is 10.
        // scanExtendDict returns null for empty text (an empty words array) and an empty map when
        // nothing matches; both end in false.
        Map<String, String> dicMap = userExtendWord.scanExtendDict(oriTextSb.toString());
        if (dicMap != null && !dicMap.isEmpty()) {
            for (Map.Entry<String, String> dicEntry:dicMap.entrySet()) {
                WordBean wordBean = new WordBean(dicEntry.getKey(), dicEntry.getValue());
                entityWordList.add(wordBean);
            }
        }

        if (entityWordList.isEmpty()) {
            return false;
        }

        // oriWordList is what gets written back afterwards, so the combining has to act on that
        // list. Matches are applied in HashMap iteration order, which is unspecified.
        for (WordBean combineWordBean : entityWordList) {
            Map<Integer, Integer> indexPair = CommonFun.getCombineIndexPair(oriWordList, combineWordBean, oriTextSb.toString());
            CommonFun.combineWords(combineWordBean, indexPair, oriWordList);
        }

        List<String> wordArray = new ArrayList<>(NLUConstants.DEFUTE_LIST_SIZE); // normal size is 10.
        for (WordBean wordBean : oriWordList) {
            wordArray.add(wordBean.getWord());
        }

        // The words array holds plain strings, so only the word text is written back.
        JSONArray newPos = new JSONArray(wordArray);
        jsonResult.put(NLUConstants.JSON_WORDS_LABEL, newPos);
        return true;
    }

    /*
    * Get the user word from getWordPos interface.
    *
    * @param requestJson query content text.
    * @param reqType request type.
    * @return The result of getWordPos method
    */
    public ResponseResult getWordPosWithUserWord(String requestJson, int reqType) {
        ResponseResult respResult = getWordPos(requestJson, reqType);
        return handleWordPosWithUserWord(respResult);
    }

    /**
     * Get the user word from getWordPos interface.
     *
     * @param requestJson query content text
     * @param reqType request type
     * @param listener Indicates the result of word segmentation query.
     */
    public ResponseResult getWordPosWithUserWord(String requestJson, int reqType,
                final OnResultListener<ResponseResult> listener) {
        // As in the segmentation variant: only the listener's result is merged, and listener must
        // be non-null.
        return getWordPos(requestJson, reqType, new OnResultListener<ResponseResult>() {
            @Override
            public void onResult(ResponseResult result) {
                listener.onResult(handleWordPosWithUserWord(result));
            }
        });
    }

    /**
     * Same flow as the segmentation handler, applied to the pos array of {word, tag} objects.
     */
    private ResponseResult handleWordPosWithUserWord(ResponseResult respResult) {
        if (!userExtendWord.isLoadExtendWord()) {
            return respResult;
        }
        if (respResult != null && respResult.getCode() == ErrorCode.SUCCESS_RESULT) {
            try {
                JSONObject jsonResult = new JSONObject(respResult.getJsonRes());
                if (!hasPosResults(jsonResult)) {
                    return respResult;
                }
                respResult = ResponseResult.parserResult(jsonResult.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, "getWordPosWithUserWord err: JSONException");
                return respResult;
            }
        }
        return respResult;
    }

    private boolean hasPosResults(JSONObject jsonResult) throws JSONException {
        if (!jsonResult.has(NLUConstants.JSON_POS_LABEL)) {
            return false;
        }

        List<WordBean> oriWordList = new ArrayList<>(NLUConstants.DEFUTE_LIST_SIZE); // normal size is 10.
        JSONArray words = jsonResult.getJSONArray(NLUConstants.JSON_POS_LABEL);
        StringBuilder oriTextSb = new StringBuilder(NLUConstants.DEFUTE_BUFFER_SIZE);
        int wordsLength = words.length();
        for (int i = 0; i < wordsLength; i++) {
            // Each pos entry must be an object carrying both word and tag. A missing key throws
            // JSONException, and the caller then returns the unmerged result.
            JSONObject wordObj = words.getJSONObject(i);
            String word = wordObj.getString(NLUConstants.JSON_WORD_LABEL);
            String tag = wordObj.getString(NLUConstants.JSON_TAG_LABEL);
            WordBean wordbean = new WordBean(word, tag);
            oriTextSb.append(word);
            oriWordList.add(wordbean);
        }

        List<WordBean> entityWordList = new ArrayList<>(NLUConstants.DEFUTE_LIST_SIZE); // normal size is 10.
        Map<String, String> dicMap = userExtendWord.scanExtendDict(oriTextSb.toString());
        if (dicMap != null && !dicMap.isEmpty()) {
            for (Map.Entry<String, String> dicEntry:dicMap.entrySet()) {
                WordBean wordBean = new WordBean(dicEntry.getKey(), dicEntry.getValue());
                entityWordList.add(wordBean);
            }
        }

        if (entityWordList.isEmpty()) {
            return false;
        }

        for (WordBean combineWordBean : entityWordList) {
            Map<Integer, Integer> indexPair = CommonFun.getCombineIndexPair(oriWordList, combineWordBean, oriTextSb.toString());
            CommonFun.combineWords(combineWordBean, indexPair, oriWordList);
        }

        // Entries are written back in the same {word, tag} shape they were read in.
        JSONArray newPos = new JSONArray();
        for (WordBean wordBean : oriWordList) {
            JSONObject wordObj = new JSONObject();
            wordObj.put(NLUConstants.JSON_WORD_LABEL, wordBean.getWord());
            wordObj.put(NLUConstants.JSON_TAG_LABEL, wordBean.getNature());
            newPos.put(wordObj);
        }

        jsonResult.put(NLUConstants.JSON_POS_LABEL, newPos);
        return true;
    }

    /**
     * loadUserWord method.
     *
     * @param userWords user words mapped to their pos. the maximum length of user word is 20, longer ones are skipped.
     *     the count of userWords is up to 10000
     * @param isIncrease increase or overwrite
     * @return the loaded user words
     */
    public Map<String, String> loadUserWord(Map<String, String> userWords, boolean isIncrease) {
        Map<String, String> filterUserWords = new HashMap<>(NLUConstants.DEFUTE_MAP_SIZE);
        // userWords must be non-null, since its entrySet is read directly.
        for (Map.Entry<String, String> entry : userWords.entrySet()) {
            String words = entry.getKey();
            // The limit is measured in String.length() units, and a null key throws here.
            // Over-long words are dropped and logged, while the rest still load.
            if (words.length() > NLUConstants.HOT_WORDS_MAX_LENGTH) {
                LogUtil.e(TAG, "the length of userWord is max limit. the userWord is " + words);
                continue;
            }
            filterUserWords.put(entry.getKey(), entry.getValue());
        }
        // If the count check fails, nothing is loaded, not even words that would fit, and the
        // current dictionary is returned unchanged.
        if (validUserWordsCount(filterUserWords, isIncrease)) {
            // An empty filtered map passes the count check, but loadUserWord ignores it, so
            // overwrite mode with only over-long words leaves the dictionary as it was.
            userExtendWord.loadUserWord(filterUserWords, isIncrease);
        }
        // This is the dictionary's own index map rather than a copy, or null when nothing has ever
        // loaded.
        return userExtendWord.getUserWords();
    }

    /**
     * Enforces the HOT_WORDS_MAX_COUNT cap before loading. In overwrite mode only the new map
     * counts. In increase mode, words already in the dictionary are not counted twice, because
     * re-inserting one does not raise the count. Example: with 9990 loaded and 20 new words of
     * which 15 already exist, the total is 10010; minus 15 gives 9995, which passes.
     */
    private boolean validUserWordsCount(Map<String, String> filterUserWords, boolean isIncrease) {
        int total = 0;
        if (isIncrease) {
            total = filterUserWords.size() + userExtendWord.getUserWordCount();
            if (total > NLUConstants.HOT_WORDS_MAX_COUNT) {
                // Duplicates are looked up only once the plain sum is over the cap, sparing one
                // search per word when it fits.
                int duplicateCount = 0;
                for (Map.Entry<String, String> entry : filterUserWords.entrySet()) {
                    if (userExtendWord.search(entry.getKey())) {
                        duplicateCount++;
                    }
                }
                if ((total - duplicateCount) > NLUConstants.HOT_WORDS_MAX_COUNT) {
                    LogUtil.e(TAG, "the count of filter duplicate userWord is max limit. the current count is " + (total - duplicateCount));
                    return false;
                }
            }
        } else {
            total = filterUserWords.size();
            if (total > NLUConstants.HOT_WORDS_MAX_COUNT) {
                LogUtil.e(TAG, "the count of userWord is max limit. the current count is " + total);
                return false;
            }
        }

        return true;
    }
}
