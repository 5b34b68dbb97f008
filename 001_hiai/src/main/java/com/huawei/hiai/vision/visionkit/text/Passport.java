/*
 * Holds six string fields read from a passport and maps them to and from an Android Bundle under
 * "passport_"-prefixed keys, with "card_type" set to PASSPORT, the code Card.fromBundle uses to
 * route bundles here. setCard copies the same six fields from another Passport, and Gson fills
 * them from JSON by their @SerializedName names.
 */
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class Passport extends Card {

    /**
     * Gson names equal the Bundle key suffixes, for example "pinyin" and "passport_pinyin".
     */
    @SerializedName("name")
    private String mName;
    @SerializedName("pinyin")
    private String mPinyin;
    @SerializedName("id")
    private String mId;
    @SerializedName("birthDate")
    private String mBirthDate;
    @SerializedName("sex")
    private String mSex;
    @SerializedName("validDate")
    private String mValidDate;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(String birthDate) {
        this.mBirthDate = birthDate;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        this.mSex = sex;
    }

    public String getValidDate() {
        return mValidDate;
    }

    public void setValidDate(String validDate) {
        this.mValidDate = validDate;
    }

    /**
     * Never returns null. A null input or a non-PASSPORT card_type leaves all six fields null, and
     * absent keys also read as null.
     */
    public static Passport fromBundle(Bundle bundle) {
        Passport passport = new Passport();
        if (bundle != null && bundle.getInt("card_type") == PASSPORT) {
            passport.setName(bundle.getString("passport_name"));
            passport.setPinyin(bundle.getString("passport_pinyin"));
            passport.setId(bundle.getString("passport_id"));
            passport.setSex(bundle.getString("passport_sex"));
            passport.setBirthDate(bundle.getString("passport_birthDate"));
            passport.setValidDate(bundle.getString("passport_validDate"));
        }
        return passport;
    }

    /**
     * Builds a new Bundle on each call. The six keys are written in a different order from
     * fromBundle, which does not matter for keyed lookup, and null fields stay null through a
     * toBundle and fromBundle round trip.
     */
    @Override
    public Bundle toBundle() {
        Bundle passportBundle = new Bundle();
        passportBundle.putInt("card_type", PASSPORT);
        passportBundle.putString("passport_name", mName);
        passportBundle.putString("passport_pinyin", mPinyin);
        passportBundle.putString("passport_sex", mSex);
        passportBundle.putString("passport_id", mId);
        passportBundle.putString("passport_birthDate", mBirthDate);
        passportBundle.putString("passport_validDate", mValidDate);
        return passportBundle;
    }

    /**
     * Ignores null and other Card types. Otherwise it replaces values field by field, so
     * afterwards both objects refer to the same String instances.
     */
    @Override
    public void setCard(Card card) {
        if (card instanceof Passport) {
            Passport passport = (Passport) card;
            setName(passport.getName());
            setPinyin(passport.getPinyin());
            setId(passport.getId());
            setSex(passport.getSex());
            setBirthDate(passport.getBirthDate());
            setValidDate(passport.getValidDate());
        }
    }
}
