/*
 * Carries the result of a translation as an Android Parcelable: the originating request, a list of
 * translated text beans, the source and target languages, a result type string, a duration and an
 * error code. The no-argument constructor starts with error code 200, and createError builds an
 * otherwise empty response carrying the given code. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. mAudiotimesize and mIsHivoice are not parceled, so a
 * response rebuilt from a parcel holds 0 and false for them.
 */
package com.huawei.hiai.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ITranslationResponse implements Parcelable {

    public static final String TYPE_FINAL = "final";

    public static final String TYPE_PARTIAL = "partial";


    private ITranslationRequest mRequest;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readList;
     * setDesTexts replaces the list object itself.
     */
    private List<IDesTextBean> mDesTexts = new ArrayList<>();

    private String mOriLanguage;

    private String mDesLanguage;

    private String mFinalType;

    private long mDuration;

    private int mErrorCode;

    private long mAudiotimesize;

    private boolean mIsHivoice;

    public boolean getIsHivoice() {
        return mIsHivoice;
    }

    public void setIsHivioce(boolean isHivoice) {
        this.mIsHivoice = isHivoice;
    }

    public ITranslationResponse() {
        // There is no error-code setter, so this 200 changes only through createError or
        // unparceling.
        this.mErrorCode = 200;
    }

    private ITranslationResponse(int errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * The reads follow writeToParcel's order exactly: request, text list, error code, source
     * language, target language, type, duration. Swapping any two would misread every later field.
     */
    protected ITranslationResponse(Parcel in) {
        mRequest = in.readParcelable(ITranslationRequest.class.getClassLoader());
        // readList appends to the list the field initializer already created, using the bean class
        // loader to rebuild each element.
        in.readList(mDesTexts, IDesTextBean.class.getClassLoader());
        mErrorCode = in.readInt();
        mOriLanguage = in.readString();
        mDesLanguage = in.readString();
        mFinalType = in.readString();
        mDuration = in.readLong();
    }

    /**
     * @param error int
     * @return ITranslationResponse
     */
    public static final ITranslationResponse createError(int error) {
        return new ITranslationResponse(error);
    }

    /**
     * @return ITranslationRequest
     */
    public ITranslationRequest getRequest() {
        return mRequest;
    }

    /**
     * @param request ITranslationRequest
     */
    public void setRequest(ITranslationRequest request) {
        this.mRequest = request;
    }

    /**
     * @return List<IDesTextBean>
     */
    public List<IDesTextBean> getDesTexts() {
        return mDesTexts;
    }

    /**
     * @param desTexts List<IDesTextBean>
     */
    public void setDesTexts(List<IDesTextBean> desTexts) {
        this.mDesTexts = desTexts;
    }

    /**
     * @return String
     */
    public String getOriLanguage() {
        return mOriLanguage;
    }

    /**
     * @param oriLanguage String
     */
    public void setOriLanguage(String oriLanguage) {
        this.mOriLanguage = oriLanguage;
    }

    /**
     * @return mDesLanguage
     */
    public String getDesLanguage() {
        return mDesLanguage;
    }

    /**
     * @param desLanguage String
     */
    public void setDesLanguage(String desLanguage) {
        this.mDesLanguage = desLanguage;
    }

    /**
     * @return String
     */
    public String getFinalType() {
        return mFinalType;
    }

    /**
     * @param finalType String
     */
    public void setFinalType(String finalType) {
        this.mFinalType = finalType;
    }

    /**
     * @return int
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * @return duration
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * @param duration duration
     */
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    /**
     * @return long
     */
    public long getAudiotimesize() {
        return mAudiotimesize;
    }

    /**
     * @param audiotimesize audiotimesize
     */
    public void setAudiotimesize(Long audiotimesize) {
        // The boxed Long is unboxed on assignment, so passing null throws NullPointerException.
        this.mAudiotimesize = audiotimesize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the request's class along with its contents, so the reader can
        // rebuild it with the request class loader.
        dest.writeParcelable(mRequest, flags);
        dest.writeList(mDesTexts);
        dest.writeInt(mErrorCode);
        dest.writeString(mOriLanguage);
        dest.writeString(mDesLanguage);
        dest.writeString(mFinalType);
        dest.writeLong(mDuration);
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild responses and arrays of
     * them from a parcel.
     */
    public static final Creator<ITranslationResponse> CREATOR = new Creator<ITranslationResponse>() {
        @Override
        public ITranslationResponse createFromParcel(Parcel in) {
            return new ITranslationResponse(in);
        }

        @Override
        public ITranslationResponse[] newArray(int size) {
            return new ITranslationResponse[size];
        }
    };

}
