/*
 * Detection request sent over Binder as a list of detect type numbers followed by a JSON parameter
 * string. The list is final and grows only through addDetectType, and getDetectTypes returns it
 * directly.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测请求：检测类型及其JSON参数
 */
public class Feature implements Parcelable {
    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            Feature feature = new Feature();
            // readList appends into the final list that the new Feature already created, which is
            // why no assignment is needed here.
            in.readList(feature.mDetectTypes, Integer.class.getClassLoader());
            feature.mParameters = in.readString();
            return feature;
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    private final List<Integer> mDetectTypes = new ArrayList<>();

    private String mParameters;

    public void addDetectType(int detectType) {
        mDetectTypes.add(detectType);
    }

    public List<Integer> getDetectTypes() {
        return mDetectTypes;
    }

    public void setParameters(String parameters) {
        mParameters = parameters;
    }

    public String getParameters() {
        return mParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: the list first, then the parameters.
        dest.writeList(mDetectTypes);
        dest.writeString(mParameters);
    }
}
