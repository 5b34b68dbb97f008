package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One destination text of a translation; ITranslationResponse carries a list of them.
 */
public class IDesTextBean implements Parcelable {

    private String mText;

    /**
     * @param text the translated text
     */
    public IDesTextBean(String text) {
        this.mText = text;
    }

    /**
     * Reads in the order writeToParcel writes; a new field must go into both at the same place.
     */
    protected IDesTextBean(Parcel in) {
        mText = in.readString();
    }

    /**
     * @return the translated text
     */
    public String getText() {
        return mText;
    }

    @Override
    public int describeContents() {
        // 0: the bean holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mText);
    }

    /**
     * Parcelable needs this static field, named CREATOR, to rebuild the bean from a parcel.
     */
    public static final Creator<IDesTextBean> CREATOR = new Creator<IDesTextBean>() {
        @Override
        public IDesTextBean createFromParcel(Parcel in) {
            return new IDesTextBean(in);
        }

        @Override
        public IDesTextBean[] newArray(int size) {
            return new IDesTextBean[size];
        }
    };
}
