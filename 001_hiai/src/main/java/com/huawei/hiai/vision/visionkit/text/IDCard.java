/*
 * Holds nine string fields read from an identity card and converts them to and from an Android
 * Bundle, using "idcard_"-prefixed keys and "card_type" IDCARD (0). Card.fromBundle sends IDCARD
 * bundles here, and also any bundle that lacks card_type, because Bundle.getInt returns 0 for a
 * missing key. Gson uses the unprefixed @SerializedName names for JSON, and setCard copies all
 * nine fields from another IDCard.
 */
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class IDCard extends Card {

    /**
     * JSON names match the Bundle key suffixes, for example "name" and "idcard_name". fromBundle,
     * toBundle and setCard each list the fields by hand, so keep all of them in step when adding
     * one.
     */
    @SerializedName("name")
    private String mName;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("nation")
    private String mNation;

    @SerializedName("birthday")
    private String mBirthday;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("id")
    private String mId;

    @SerializedName("organization")
    private String mOrganization;

    @SerializedName("expiration")
    private String mExpiration;

    /**
     * Stored under "idcard_type", a string separate from the integer "card_type" key that selects
     * the class.
     */
    @SerializedName("type")
    private String mType;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public String getNation() {
        return mNation;
    }

    public void setNation(String nation) {
        this.mNation = nation;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public void setOrganization(String organization) {
        this.mOrganization = organization;
    }

    public String getExpiration() {
        return mExpiration;
    }

    public void setExpiration(String expiration) {
        this.mExpiration = expiration;
    }

    /**
     * Returns a new IDCard even for a null bundle or another card_type, with all fields null. A
     * bundle with no card_type reads as 0 and so passes this check, and its missing keys come back
     * as null.
     */
    public static IDCard fromBundle(Bundle bundle) {
        IDCard idcard = new IDCard();
        if (bundle != null && bundle.getInt("card_type") == IDCARD) {
            idcard.setName(bundle.getString("idcard_name"));
            idcard.setGender(bundle.getString("idcard_gender"));
            idcard.setNation(bundle.getString("idcard_nation"));
            idcard.setBirthday(bundle.getString("idcard_birthday"));
            idcard.setId(bundle.getString("idcard_id"));
            idcard.setAddress(bundle.getString("idcard_address"));
            idcard.setOrganization(bundle.getString("idcard_organization"));
            idcard.setExpiration(bundle.getString("idcard_expiration"));
            idcard.setType(bundle.getString("idcard_type"));
        }
        return idcard;
    }

    /**
     * Writes keys in a different order from fromBundle, which is harmless because Bundle lookups
     * go by key.
     */
    @Override
    public Bundle toBundle() {
        Bundle idCardBundle = new Bundle();
        idCardBundle.putInt("card_type", IDCARD);
        idCardBundle.putString("idcard_name", mName);
        idCardBundle.putString("idcard_gender", mGender);
        idCardBundle.putString("idcard_id", mId);
        idCardBundle.putString("idcard_nation", mNation);
        idCardBundle.putString("idcard_birthday", mBirthday);
        idCardBundle.putString("idcard_address", mAddress);
        idCardBundle.putString("idcard_organization", mOrganization);
        idCardBundle.putString("idcard_expiration", mExpiration);
        idCardBundle.putString("idcard_type", mType);
        return idCardBundle;
    }

    /**
     * Null or non-IDCard arguments are ignored. Otherwise each field is replaced, nulls included,
     * so the result matches the argument exactly.
     */
    @Override
    public void setCard(Card card) {
        if (card instanceof IDCard) {
            IDCard idCard = (IDCard) card;
            setName(idCard.getName());
            setGender(idCard.getGender());
            setId(idCard.getId());
            setNation(idCard.getNation());
            setBirthday(idCard.getBirthday());
            setAddress(idCard.getAddress());
            setOrganization(idCard.getOrganization());
            setExpiration(idCard.getExpiration());
            setType(idCard.getType());
        }
    }
}
