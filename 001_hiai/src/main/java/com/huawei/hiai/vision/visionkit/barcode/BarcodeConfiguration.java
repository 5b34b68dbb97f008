/*
 * Holds the barcode or QR code format codes to recognize, on top of the basic configuration; Gson
 * maps the list to the JSON key typeList, and it starts empty.
 */
package com.huawei.hiai.vision.visionkit.barcode;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.image.entity.BasicConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 条形码引擎和二维码引擎识别配置
 */
public class BarcodeConfiguration extends BasicConfiguration {
    /**
     * mFormatList stores the barcode or qrcode formats to be recognized
     */
    @SerializedName("typeList")
    private List<Integer> mFormatList = new ArrayList<Integer>();

    public List<Integer> getFormatList() {
        return mFormatList;
    }

    /**
     * Keeps the caller's list itself; a null argument replaces the default empty list.
     */
    public void setFormatList(List<Integer> formatList) {
        this.mFormatList = formatList;
    }
}
