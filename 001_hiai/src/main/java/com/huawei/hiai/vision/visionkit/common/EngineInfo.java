/*
 * Parcelable holder for a picture's width and height plus a version number, all defaulting to 0.
 * writeToParcel and the Parcel constructor must use the same order: height, width, version.
 * CREATOR rebuilds instances from a Parcel through that constructor, and newArray supplies typed
 * arrays.
 */
package com.huawei.hiai.vision.visionkit.common;

import android.os.Parcel;
import android.os.Parcelable;

public class EngineInfo implements Parcelable {
    /**
     * 图片高度
     */
    private int mHeigth = 0;

    /**
     * 图片宽度
     */
    private int mWidth = 0;

    /**
     * API_vision version information
     */
    private int mVersion = 0;

    private static final String TAG = "EngineInfo";

    /**
     * 从Parcel中创建EngineInfo对象
     */
    public static final Parcelable.Creator<EngineInfo> CREATOR = new Parcelable.Creator<EngineInfo>() {
        /**
         * 从输入的信息内创建一个EngineInfo对象
         *
         * @param in 输入的序列化信息
         * @return 创建的对象
         */
        @Override
        public EngineInfo createFromParcel(Parcel in) {
            return new EngineInfo(in);
        }

        /**
         * 新建一个数组对象
         *
         * @param size 数组大小
         * @return 创建得到的对象
         */
        @Override
        public EngineInfo[] newArray(int size) {
            return new EngineInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; swapping any two reads would silently
     * exchange their values.
     */
    protected EngineInfo(Parcel in) {
        this.mHeigth = in.readInt();
        this.mWidth = in.readInt();
        this.mVersion = in.readInt();
    }

    public EngineInfo() {
    }

    /**
     * Takes width first, while the fields and the parcel order put height first.
     */
    public void setPicSize(int width, int height) {
        this.mWidth = width;
        this.mHeigth = height;
    }

    public int getHeigth() {
        return mHeigth;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only ints and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mHeigth);
        parcel.writeInt(this.mWidth);
        parcel.writeInt(this.mVersion);
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }
}
