package com.huawei.hiai.nlu.model;

import com.huawei.hiai.nlu.sdk.LogUtil;
import com.huawei.hiai.nlu.sdk.NLUConstants.ErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the entity of nlu result
 */
public class ResponseResult {
    private int code;
    private String message;
    private String jsonRes;

    public ResponseResult() {
    }

    public ResponseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     *  get the json format result
     *
     * @return json format result
     */
    public String getJsonRes() {
        return jsonRes;
    }

    /**
     * get the code
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

    /**
     * get the message
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * parse the string to the object of ResponseResult
     *
     * @param json the json result string
     * @return object of ResponseResult
     */
    public static ResponseResult parserResult(String json) {
        // A parse failure returns SYSTEM_ERROR, as null input does; the raw text is kept.
        ResponseResult result = new ResponseResult();
        if (json != null) {
            try {
                // Stored before parsing, so the raw text is kept even when it is not valid JSON.
                result.jsonRes = json;
                JSONObject jsonObject = new JSONObject(json);
                result.code = jsonObject.getInt(ErrorCode.CODE);
                result.message = jsonObject.getString(ErrorCode.MESSAGE);
                // A non-zero code is only logged; callers must check getCode() themselves.
                if (result.getCode() != ErrorCode.SUCCESS_RESULT) {
                   LogUtil.e("ResponseResult", "get ResponseResult fail. errorCode=" + result.getCode());
                   LogUtil.e("ResponseResult", "get ResponseResult fail. message=" + result.getMessage());
                }
            } catch (JSONException e1) {
                LogUtil.e("ResponseResult", "ResponseResult parserResult.");
                result.code = ErrorCode.SYSTEM_ERROR;
            }
        } else {
            // Null input is reported as SYSTEM_ERROR, with message and jsonRes left null.
            result.code = ErrorCode.SYSTEM_ERROR;
        }
        return result;
    }
}
