package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The translation request that a response answers; it travels inside ITranslationResponse.
 */
public class ITranslationRequest implements Parcelable {

    private String mText;

    /**
     * @param text the text to translate
     */
    public ITranslationRequest(String text) {
        this.mText = text;
    }

    /**
     * Reads in the order writeToParcel writes; a new field must go into both at the same place.
     */
    protected ITranslationRequest(Parcel in) {
        mText = in.readString();
    }

    /**
     * @return the text to translate
     */
    public String getText() {
        return mText;
    }

    @Override
    public int describeContents() {
        // 0: the request holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    /**
     * Parcelable needs this static field, named CREATOR, to rebuild the request from a parcel.
     */
    public static final Creator<ITranslationRequest> CREATOR = new Creator<ITranslationRequest>() {
        @Override
        public ITranslationRequest createFromParcel(Parcel in) {
            return new ITranslationRequest(in);
        }

        @Override
        public ITranslationRequest[] newArray(int size) {
            return new ITranslationRequest[size];
        }
    };
}
