/*
 * Carries a detection result across Binder as a JSON string plus an optional Bitmap. writeToParcel
 * and CREATOR must keep the same order, string first and Bitmap second, or every field read after
 * the first is shifted.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视觉服务的检测结果：JSON字符串，以及可能的结果图片
 */
public class AnnotateResult implements Parcelable {
    public static final Creator<AnnotateResult> CREATOR = new Creator<AnnotateResult>() {
        @Override
        public AnnotateResult createFromParcel(Parcel in) {
            AnnotateResult result = new AnnotateResult();
            result.mResult = in.readString();
            // Bitmap's class loader is passed so the nested Parcelable can be rebuilt; a null
            // Bitmap written by writeParcelable reads back as null.
            result.mBitmap = in.readParcelable(Bitmap.class.getClassLoader());
            return result;
        }

        @Override
        public AnnotateResult[] newArray(int size) {
            return new AnnotateResult[size];
        }
    };

    private String mResult;

    private Bitmap mBitmap;

    /**
     * Empty constructor used by CREATOR, which then fills the fields directly.
     */
    public AnnotateResult() {
    }

    public AnnotateResult(String result, Bitmap bitmap) {
        mResult = result;
        mBitmap = bitmap;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResult);
        dest.writeParcelable(mBitmap, flags);
    }
}
