/*
 * Holds the string keys of a template JSON document as shared constants, so every reader and
 * writer spells each field the same way; the private constructor stops instantiation. Several keys
 * share a value, such as "basic_type", "bbox", "location", "form", "width" and "height", because
 * each is looked up under a different parent object, so equal values here do not clash.
 */
package com.huawei.hiai.vision.visionkit.text.templateocr;

public class JsonStructure {
    public static final String TEMPLATE_NAME = "template_name";
    public static final String TEMPLATE_VERSION = "template_version";
    public static final String TEMPLATE_IMAGE_DATA = "template_image_data";
    public static final String TIME = "time";
    /**
     * The constant name and its value differ: the key actually written and read is
     * "template_rect".
     */
    public static final String TEMPLATE_ORI_IMG_SIZE = "template_rect";
    public static final String TEMPLATE_ORI_IMG_WIDTH = "width";
    public static final String TEMPLATE_ORI_IMG_HEIGHT = "height";
    public static final String REFERENCE_INFORMATION = "ref_inf";
    public static final String REFERENCE_BASIC_TYPE = "basic_type";
    public static final String REFERENCE_BBOX = "bbox";
    public static final String REFERENCE_BBOX_LOCATION = "location";
    public static final String REFERENCE_BBOX_FORM = "form";
    public static final String RECOGNIZE_INFORMATION = "reg_inf";
    public static final String RECOGNIZE_BASIC_TYPE = "basic_type";
    public static final String RECOGNIZE_BBOX = "bbox";
    public static final String RECOGNIZE_BBOX_LOCATION = "location";
    public static final String RECOGNIZE_BBOX_FORM = "form";
    public static final String RECOGNIZE_BBOX_NAME = "name";
    public static final String RECOGNIZE_BBOX_TYPE = "type";
    public static final String USER_ORI_IMG_SIZE = "user_ori_img_size";
    public static final String USER_ORI_IMG_WIDTH = "width";
    public static final String USER_ORI_IMG_HEIGHT = "height";

    private JsonStructure() {
    }

}
