/*
 * Holds string fields read from a vehicle driving permit and converts nineteen of them to and from
 * an Android Bundle under "drivingpermit_"-prefixed keys, with "card_type" set to CARLICENSE.
 * Card.fromBundle maps that code to this class, so the type constant's name and the class name
 * differ but refer to the same card. Gson fills the fields from JSON through the @SerializedName
 * names. setCard copies the same nineteen fields from another DrivingPermit. fromBundle, toBundle
 * and setCard each list these fields by hand, so a new field must be added to all three and to its
 * JSON name.
 */
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class DrivingPermit extends Card {
    /**
     * Bundle keys are these JSON names prefixed with "drivingpermit_" with their case kept, so
     * "VIN" becomes "drivingpermit_VIN" and "engineNO" becomes "drivingpermit_engineNO".
     */
    @SerializedName("address")
    private String mAddress;
    @SerializedName("capacity")
    private String mCapacity;
    @SerializedName("character")
    private String mCharacter;
    /**
     * The field name spells out "Number", while the JSON name, the Bundle key suffix and the
     * accessors getEngineNO and setEngineNO use "NO". The plate number below follows the same
     * pattern with getPlateNO and setPlateNO.
     */
    @SerializedName("engineNO")
    private String mEngineNumber;
    @SerializedName("equipmentweight")
    private String mEquipmentweight;
    @SerializedName("fileId")
    private String mFileId;
    @SerializedName("inspectionrecord")
    private String mInspectionrecord;
    @SerializedName("issueDate")
    private String mIssueDate;
    @SerializedName("loadweight")
    private String mLoadweight;
    @SerializedName("model")
    private String mModel;
    @SerializedName("outlinesize")
    private String mOutlinesize;
    @SerializedName("owner")
    private String mOwner;
    @SerializedName("plateNO")
    private String mPlateNumber;
    @SerializedName("registerDate")
    private String mRegisterDate;
    @SerializedName("totalweight")
    private String mTotalweight;
    @SerializedName("tractionweight")
    private String mTractionweight;
    @SerializedName("type")
    private String mType;
    /**
     * The JSON name and the accessors getVIN and setVIN are upper case, while the field is mVin.
     */
    @SerializedName("VIN")
    private String mVin;
    @SerializedName("remark_1")
    private String mRemark1;
    @SerializedName("remark_2")
    private String mRemark2;


    /**
     * Never returns null. A null bundle or a card_type other than CARLICENSE leaves every field
     * null, and Bundle.getString returns null for any missing key.
     */
    public static DrivingPermit fromBundle(Bundle bundle) {
        DrivingPermit drivingPermit = new DrivingPermit();
        if (bundle != null && bundle.getInt("card_type") == CARLICENSE) {
            drivingPermit.setAddress(bundle.getString("drivingpermit_address"));
            drivingPermit.setCapacity(bundle.getString("drivingpermit_capacity"));
            drivingPermit.setCharacter(bundle.getString("drivingpermit_character"));
            drivingPermit.setEngineNO(bundle.getString("drivingpermit_engineNO"));
            // Weight and capacity values are taken as raw strings, with no unit parsing or numeric
            // checks.
            drivingPermit.setEquipmentweight(bundle.getString("drivingpermit_equipmentweight"));
            drivingPermit.setFileId(bundle.getString("drivingpermit_fileId"));
            drivingPermit.setInspectionrecord(bundle.getString("drivingpermit_inspectionrecord"));
            drivingPermit.setIssueDate(bundle.getString("drivingpermit_issueDate"));
            drivingPermit.setLoadweight(bundle.getString("drivingpermit_loadweight"));
            drivingPermit.setModel(bundle.getString("drivingpermit_model"));
            drivingPermit.setOwner(bundle.getString("drivingpermit_owner"));
            drivingPermit.setPlateNO(bundle.getString("drivingpermit_plateNO"));
            drivingPermit.setRegisterDate(bundle.getString("drivingpermit_registerDate"));
            drivingPermit.setTotalweight(bundle.getString("drivingpermit_totalweight"));
            drivingPermit.setTractionweight(bundle.getString("drivingpermit_tractionweight"));
            drivingPermit.setType(bundle.getString("drivingpermit_type"));
            drivingPermit.setVIN(bundle.getString("drivingpermit_VIN"));
            drivingPermit.setRemark1(bundle.getString("drivingpermit_remark_1"));
            drivingPermit.setRemark2(bundle.getString("drivingpermit_remark_2"));
        }
        return drivingPermit;
    }

    /**
     * Getter and setter names follow the JSON names' casing, for example getEquipmentweight and
     * getLoadweight, not the camel case of their parameters, and they do no checking.
     */
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getCapacity() {
        return mCapacity;
    }

    public void setCapacity(String capacity) {
        mCapacity = capacity;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public void setCharacter(String character) {
        mCharacter = character;
    }

    public String getEngineNO() {
        return mEngineNumber;
    }

    public void setEngineNO(String engineNo) {
        mEngineNumber = engineNo;
    }

    public String getEquipmentweight() {
        return mEquipmentweight;
    }

    public void setEquipmentweight(String equipmentWeight) {
        mEquipmentweight = equipmentWeight;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getInspectionrecord() {
        return mInspectionrecord;
    }

    public void setInspectionrecord(String inspectionRecord) {
        mInspectionrecord = inspectionRecord;
    }

    public String getIssueDate() {
        return mIssueDate;
    }

    public void setIssueDate(String issueDate) {
        mIssueDate = issueDate;
    }

    public String getLoadweight() {
        return mLoadweight;
    }

    public void setLoadweight(String loadWeight) {
        mLoadweight = loadWeight;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getOutlinesize() {
        return mOutlinesize;
    }

    public void setOutlinesize(String outlineSize) {
        mOutlinesize = outlineSize;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public String getPlateNO() {
        return mPlateNumber;
    }

    public void setPlateNO(String plateNo) {
        mPlateNumber = plateNo;
    }

    public String getRegisterDate() {
        return mRegisterDate;
    }

    public void setRegisterDate(String registerDate) {
        mRegisterDate = registerDate;
    }

    public String getTotalweight() {
        return mTotalweight;
    }

    public void setTotalweight(String totalWeight) {
        mTotalweight = totalWeight;
    }

    public String getTractionweight() {
        return mTractionweight;
    }

    public void setTractionweight(String tractionweight) {
        this.mTractionweight = tractionweight;
    }

    public String getRemark1() {
        return mRemark1;
    }

    public void setRemark1(String remark1) {
        this.mRemark1 = remark1;
    }

    public String getRemark2() {
        return mRemark2;
    }

    public void setRemark2(String remark2) {
        this.mRemark2 = remark2;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getVIN() {
        return mVin;
    }

    public void setVIN(String vin) {
        this.mVin = vin;
    }

    /**
     * Writes the same nineteen keys that fromBundle reads, plus card_type, so toBundle followed by
     * fromBundle gives back those fields. Null fields are stored as null and come back as null.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // CARLICENSE is the code that Card.fromBundle routes to DrivingPermit.fromBundle.
        bundle.putInt("card_type", CARLICENSE);
        bundle.putString("drivingpermit_address", mAddress);
        bundle.putString("drivingpermit_capacity", mCapacity);
        bundle.putString("drivingpermit_character", mCharacter);
        bundle.putString("drivingpermit_engineNO", mEngineNumber);
        bundle.putString("drivingpermit_equipmentweight", mEquipmentweight);
        bundle.putString("drivingpermit_fileId", mFileId);
        bundle.putString("drivingpermit_inspectionrecord", mInspectionrecord);
        bundle.putString("drivingpermit_issueDate", mIssueDate);
        bundle.putString("drivingpermit_loadweight", mLoadweight);
        bundle.putString("drivingpermit_model", mModel);
        bundle.putString("drivingpermit_owner", mOwner);
        bundle.putString("drivingpermit_plateNO", mPlateNumber);
        bundle.putString("drivingpermit_registerDate", mRegisterDate);
        bundle.putString("drivingpermit_totalweight", mTotalweight);
        bundle.putString("drivingpermit_tractionweight", mTractionweight);
        bundle.putString("drivingpermit_type", mType);
        bundle.putString("drivingpermit_VIN", mVin);
        bundle.putString("drivingpermit_remark_1", mRemark1);
        bundle.putString("drivingpermit_remark_2", mRemark2);
        return bundle;
    }

    /**
     * Does nothing for null or a non-DrivingPermit argument. Otherwise it overwrites the same
     * nineteen fields with the other card's values, including nulls.
     */
    @Override
    public void setCard(Card card) {
        if (card instanceof DrivingPermit) {
            DrivingPermit drivingPermit = (DrivingPermit) card;
            setAddress(drivingPermit.getAddress());
            setCapacity(drivingPermit.getCapacity());
            setCharacter(drivingPermit.getCharacter());
            setEngineNO(drivingPermit.getEngineNO());
            setEquipmentweight(drivingPermit.getEquipmentweight());
            setFileId(drivingPermit.getFileId());
            setInspectionrecord(drivingPermit.getInspectionrecord());
            setIssueDate(drivingPermit.getIssueDate());
            setLoadweight(drivingPermit.getLoadweight());
            setModel(drivingPermit.getModel());
            setOwner(drivingPermit.getOwner());
            setPlateNO(drivingPermit.getPlateNO());
            setRegisterDate(drivingPermit.getRegisterDate());
            setTotalweight(drivingPermit.getTotalweight());
            setTractionweight(drivingPermit.getTractionweight());
            setType(drivingPermit.getType());
            setVIN(drivingPermit.getVIN());
            setRemark1(drivingPermit.getRemark1());
            setRemark2(drivingPermit.getRemark2());
        }
    }
}
