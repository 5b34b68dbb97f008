/*
 * Declares how one capability's entry in a combined detection JSON becomes that capability's
 * result object, and fixes which JSON keys map to which detector class.
 */
package com.huawei.hiai.vision.common;

import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.image.detector.AestheticsScoreDetector;
import com.huawei.hiai.vision.image.detector.LabelDetector;
import com.huawei.hiai.vision.text.TextDetector;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 把多能力检测结果中一项能力的JSON转换为该能力的结果对象
 */
public interface IResultConverter {
    /**
     * 结果JSON中的能力键到该能力检测器类的映射；检测器类需声明(Context)构造函数和convertResult(JSONObject)
     */
    Map<String, Class<?>> API_CLZ_MAP = Collections.unmodifiableMap(new HashMap<String, Class<?>>() {
        {
            // Lookups need the exact key as it appears in the result JSON, and any other key gets
            // null from the map; the unmodifiable wrapper rejects any later put with
            // UnsupportedOperationException.
            put("faces", FaceDetector.class);
            put("label", LabelDetector.class);
            put("aestheticsScore", AestheticsScoreDetector.class);
            put("common_text", TextDetector.class);
        }
    });

    /**
     * 转换结果
     *
     * @param result 检测结果
     * @param apiJsonKey 能力键
     * @param <T> 结果类型
     * @return 结果对象
     */
    <T> T convertResult(JSONObject result, String apiJsonKey);
}
