/*
 * Carries sixteen string fields read from a driver license and moves them between an Android
 * Bundle and the object. fromBundle and toBundle use the same sixteen keys, each a field name
 * prefixed with "driverlicense_", and set "card_type" to DRIVERLICENSE. Because of this, passing a
 * toBundle result to fromBundle or Card.fromBundle restores every field. The @SerializedName names
 * let Gson fill the same fields from JSON without the prefix. setCard copies all sixteen fields
 * from another DriverLicense and replaces the current values, nulls included.
 */
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class DriverLicense extends Card {
    /**
     * JSON names differ from the Bundle keys, which add the "driverlicense_" prefix, so renaming
     * one side does not rename the other.
     */
    @SerializedName("address")
    private String mAddress;
    @SerializedName("birthDate")
    private String mBirthDate;
    @SerializedName("carClass")
    private String mCarClass;
    @SerializedName("id")
    private String mId;
    @SerializedName("issueDate")
    private String mIssueDate;
    @SerializedName("page")
    private String mPage;
    @SerializedName("name")
    private String mName;
    @SerializedName("nation")
    private String mNation;
    @SerializedName("sex")
    private String mSex;
    @SerializedName("startDate")
    private String mStartDate;
    @SerializedName("validDate")
    private String mValidDate;
    @SerializedName("validPeriod")
    private String mValidPeriod;
    @SerializedName("fileId")
    private String mFileId;
    @SerializedName("record")
    private String mRecord;

    /**
     * Always returns a new object, never null. For a null bundle or a card_type other than
     * DRIVERLICENSE, every field stays null, and missing keys also give null because
     * Bundle.getString returns null for them.
     */
    public static DriverLicense fromBundle(Bundle bundle) {
        DriverLicense driverLicense = new DriverLicense();
        // The type check stops a bundle written by another card class, whose keys all differ, from
        // being read here.
        if (bundle != null && bundle.getInt("card_type") == DRIVERLICENSE) {
            driverLicense.setAddress(bundle.getString("driverlicense_address"));
            driverLicense.setBirthDate(bundle.getString("driverlicense_birthDate"));
            driverLicense.setCarClass(bundle.getString("driverlicense_carClass"));
            driverLicense.setFileId(bundle.getString("driverlicense_fileId"));
            driverLicense.setId(bundle.getString("driverlicense_id"));
            driverLicense.setIssueDate(bundle.getString("driverlicense_issueDate"));
            driverLicense.setName(bundle.getString("driverlicense_name"));
            driverLicense.setNation(bundle.getString("driverlicense_nation"));
            driverLicense.setSex(bundle.getString("driverlicense_sex"));
            driverLicense.setStartDate(bundle.getString("driverlicense_startDate"));
            driverLicense.setValidDate(bundle.getString("driverlicense_validDate"));
            driverLicense.setValidPeriod(bundle.getString("driverlicense_validPeriod"));
            driverLicense.setPage(bundle.getString("driverlicense_page"));
            driverLicense.setRecord(bundle.getString("driverlicense_record"));
            driverLicense.setRemark1(bundle.getString("driverlicense_remark_1"));
            driverLicense.setRemark2(bundle.getString("driverlicense_remark_2"));
        }

        return driverLicense;
    }

    /**
     * Accessors do no validation, and values may be null when a key or JSON name was absent.
     */
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(String birthDate) {
        mBirthDate = birthDate;
    }

    public String getCarClass() {
        return mCarClass;
    }

    public void setCarClass(String carClass) {
        mCarClass = carClass;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getIssueDate() {
        return mIssueDate;
    }

    public void setIssueDate(String issueDate) {
        mIssueDate = issueDate;
    }

    public String getPage() {
        return mPage;
    }

    public void setPage(String page) {
        mPage = page;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNation() {
        return mNation;
    }

    public void setNation(String nation) {
        mNation = nation;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getValidDate() {
        return mValidDate;
    }

    public void setValidDate(String validDate) {
        mValidDate = validDate;
    }

    public String getValidPeriod() {
        return mValidPeriod;
    }

    public void setValidPeriod(String validPeriod) {
        mValidPeriod = validPeriod;
    }

    public String getRemark1() {
        return mRemark1;
    }

    public void setRemark1(String remark1) {
        mRemark1 = remark1;
    }

    public String getRemark2() {
        return mRemark2;
    }

    public void setRemark2(String remark2) {
        mRemark2 = remark2;
    }

    /**
     * Declared after the accessors but handled like the other fields: "remark_1" and "remark_2" in
     * JSON, and "driverlicense_remark_1" and "driverlicense_remark_2" in bundles.
     */
    @SerializedName("remark_1")
    private String mRemark1;
    @SerializedName("remark_2")
    private String mRemark2;

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getRecord() {
        return mRecord;
    }

    public void setRecord(String record) {
        mRecord = record;
    }

    /**
     * Builds a fresh Bundle on each call. Null fields are stored as null strings and fromBundle
     * reads them back as null, so nulls survive the round trip.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // Card.fromBundle switches on this code. Without it the bundle reads as type 0 and would
        // be decoded as an IDCard.
        bundle.putInt("card_type", DRIVERLICENSE);
        bundle.putString("driverlicense_address", mAddress);
        bundle.putString("driverlicense_birthDate", mBirthDate);
        bundle.putString("driverlicense_carClass", mCarClass);
        bundle.putString("driverlicense_fileId", mFileId);
        bundle.putString("driverlicense_id", mId);
        bundle.putString("driverlicense_issueDate", mIssueDate);
        bundle.putString("driverlicense_name", mName);
        bundle.putString("driverlicense_nation", mNation);
        bundle.putString("driverlicense_sex", mSex);
        bundle.putString("driverlicense_startDate", mStartDate);
        bundle.putString("driverlicense_validDate", mValidDate);
        bundle.putString("driverlicense_validPeriod", mValidPeriod);
        bundle.putString("driverlicense_page", mPage);
        bundle.putString("driverlicense_record", mRecord);
        bundle.putString("driverlicense_remark_1", mRemark1);
        bundle.putString("driverlicense_remark_2", mRemark2);
        return bundle;
    }

    /**
     * Does nothing when card is null or another Card subtype, since instanceof is false for both.
     * Otherwise it copies field by field, so this object keeps its identity while taking the
     * other's values.
     */
    @Override
    public void setCard(Card card) {
        if (card instanceof DriverLicense) {
            DriverLicense driverLicense = (DriverLicense) card;
            setAddress(driverLicense.getAddress());
            setBirthDate(driverLicense.getBirthDate());
            setCarClass(driverLicense.getCarClass());
            setFileId(driverLicense.getFileId());
            setId(driverLicense.getId());
            setIssueDate(driverLicense.getIssueDate());
            setName(driverLicense.getName());
            setNation(driverLicense.getNation());
            setSex(driverLicense.getSex());
            setStartDate(driverLicense.getStartDate());
            setValidDate(driverLicense.getValidDate());
            setValidPeriod(driverLicense.getValidPeriod());
            setPage(driverLicense.getPage());
            setRecord(driverLicense.getRecord());
            setRemark1(driverLicense.getRemark1());
            setRemark2(driverLicense.getRemark2());
        }
    }
}
