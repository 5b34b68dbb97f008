/*
 * Configuration for face-feature extraction that carries a list of Face objects on top of the base
 * settings. getParam serializes that list to JSON under "faces", and fromBundle rebuilds the base
 * fields and parses the list back with a TypeToken, so the two form a round trip through a Bundle.
 * Two static converters move the face list to and from FaceFeatureConfiguration. Both share the
 * list reference rather than copying it.
 */
package com.huawei.hiai.vision.visionkit.face;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片人脸特征提取接口配置文件
 */
public class VisionFaceFeatureConfiguration extends VisionConfiguration {
    /**
     * 人脸信息经过人脸检测转换后的人脸信息
     */
    private List<Face> mFaces = new ArrayList<>(0);

    /**
     * 构造函数VisionFaceFeatureConfiguration
     */
    private VisionFaceFeatureConfiguration(VisionFaceFeatureConfiguration.Builder builder) {
        super(builder);
    }

    /**
     * 获取人脸
     *
     * @return List<Face> 输出人脸列表
     */
    public List<Face> getFaces() {
        // Returns the stored list itself, so changes the caller makes show up in this
        // configuration.
        return mFaces;
    }

    /**
     * 设置人脸
     *
     * @param faces 输入人脸列表
     */
    public void setFaces(List<Face> faces) {
        // Null is accepted. getParam then writes the JSON text null under "faces".
        mFaces = faces;
    }

    public static class Builder extends VisionConfiguration.Builder<Builder> {
        /**
         * 构建VisionFaceFeatureConfiguration
         */
        public VisionFaceFeatureConfiguration build() {
            return new VisionFaceFeatureConfiguration(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * 生成参数集
     *
     * @return Bundle 输出参数集
     */
    @Override
    public Bundle getParam() {
        Bundle bundle = super.getParam();
        Gson gson = GsonUtil.getGson();
        // Gson writes the list as a JSON array, so the default empty list becomes "[]".
        bundle.putString("faces", gson.toJson(mFaces));
        return bundle;
    }

    /**
     * 从bundle构建对象
     *
     * @param bundle bundle包含各种需要详细解析的数据
     * @return VisionFaceFeatureConfiguration 人脸列表经过JSON反序列化后的配置
     */
    public static VisionFaceFeatureConfiguration fromBundle(Bundle bundle) {
        if (bundle != null) {
            VisionFaceFeatureConfiguration configuration = new Builder().setAppType(bundle.getInt("app_type"))
                    .setProcessMode(bundle.getInt("process_mode"))
                    .setClientPkgName(bundle.getString("client_pkg_name"))
                    .setClientState(bundle.getInt("client_state"))
                    .setClientVersion(bundle.getString("client_version"))
                    .build();
            Gson gson = GsonUtil.getGson();
            // The anonymous TypeToken subclass keeps the generic type List<Face>. Gson needs it to
            // build Face elements rather than generic maps.
            TypeToken<List<Face>> faceListType = new TypeToken<List<Face>>() {
            };
            // If "faces" is absent, getString returns null and Gson's fromJson returns null, so
            // faces ends up null rather than an empty list.
            configuration.setFaces(gson.<List<Face>>fromJson(bundle.getString("faces"), faceListType.getType()));
            return configuration;
        } else {
            return new Builder().build();
        }
    }

    /**
     * 返回VisionFaceFeatureConfiguration类型对象
     *
     * @param featureConfig 参数描述
     * @return VisionFaceFeatureConfiguration 参数描述
     */
    public static VisionFaceFeatureConfiguration fromFaceFeatureConfiguration(FaceFeatureConfiguration featureConfig) {
        // A null input still yields a configuration, and its face list is the empty list from the
        // field initializer.
        VisionFaceFeatureConfiguration config = new Builder().build();
        if (featureConfig != null) {
            config.setFaces(featureConfig.getFaces());
        }
        return config;
    }

    /**
     * 返回FaceFeatureConfiguration类型对象
     *
     * @param visionConfig 参数描述
     * @return FaceFeatureConfiguration 参数描述
     */
    public static FaceFeatureConfiguration toFaceFeatureConfiguration(VisionFaceFeatureConfiguration visionConfig) {
        // A null input returns a fresh FaceFeatureConfiguration on which no faces were set here.
        FaceFeatureConfiguration config = new FaceFeatureConfiguration();
        if (visionConfig != null) {
            config.setFaces(visionConfig.getFaces());
        }
        return config;
    }
}
