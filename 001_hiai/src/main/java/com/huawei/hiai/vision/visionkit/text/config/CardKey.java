package com.huawei.hiai.vision.visionkit.text.config;

/**
 * CardKey class, this class gives the key corresponding to the result.
 *
 */
public class CardKey {
    /**
     * The user name in the passport.
     */
    public static final String PASSPORT_NAME = "passport_name";

    /**
     * The pinyin corresponding to the user name in the passport.
     */
    public static final String PASSPORT_PINYIN = "passport_pinyin";

    /**
     * User ID in the passport.
     */
    public static final String PASSPORT_ID = "passport_id";

    /**
     * The user's date of birth in the passport.
     */
    public static final String PASSPORT_BIRTH_DATE = "passport_birthDate";

    /**
     * The valid date in the passport.
     */
    public static final String PASSPORT_VALID_DATE = "passport_validDate";

    /**
     * The user's gender in the passport.
     */
    public static final String PASSPORT_SEX = "passport_sex";

    /**
     * The user name on the ID card.
     */
    public static final String IDCARD_NAME = "idcard_name";

    /**
     * The user's gender on the ID card.
     */
    public static final String IDCARD_GENDER = "idcard_gender";

    /**
     * User's ethnicity on the ID card.
     */
    public static final String IDCARD_NATION = "idcard_nation";

    /**
     * The user's date of birth on the ID card.
     */
    public static final String IDCARD_BIRTHDAY = "idcard_birthday";

    /**
     * The user's address on the ID card.
     */
    public static final String IDCARD_ADDRESS = "idcard_address";

    /**
     * User's ID card on the ID card.
     */
    public static final String IDCARD_ID = "idcard_id";

    /**
     * The user's certificate authority on the ID card.
     */
    public static final String IDCARD_ORGANIZATION = "idcard_organization";

    /**
     * The user's documents are valid on the ID card.
     */
    public static final String IDCARD_EXPIRATION = "idcard_expiration";

    /**
     * The user's certificate type on the ID card.
     */
    public static final String IDCARD_TYPE = "idcard_type";

    /**
     * Driving license address.
     */
    public static final String DRIVINGPERMIT_ADDRESS = "drivingpermit_address";

    /**
     * Driving license capacity.
     */
    public static final String DRIVINGPERMIT_CAPACITY = "drivingpermit_capacity";

    /**
     * Driving license usage.
     */
    public static final String DRIVINGPERMIT_CHARACTER = "drivingpermit_character";

    /**
     * Driving license engine number.
     */
    public static final String DRIVINGPERMIT_ENGINENO = "drivingpermit_engineNO";

    /**
     * Driving license equipment quality.
     */
    public static final String DRIVINGPERMIT_EQUIPMENT_WEIGHT = "drivingpermit_equipmentweight";

    /**
     * Driving license file number.
     */
    public static final String DRIVINGPERMIT_FILE_ID = "drivingpermit_fileId";

    /**
     * Driving license inspection record.
     */
    public static final String DRIVINGPERMIT_INSPECTION_RECORD = "drivingpermit_inspectionrecord";

    /**
     * Driving license issuance date.
     */
    public static final String DRIVINGPERMIT_ISSUE_DATE = "drivingpermit_issueDate";

    /**
     * Driving license load weight.
     */
    public static final String DRIVINGPERMIT_LOAD_WEIGHT = "drivingpermit_loadweight";

    /**
     * Driving license model.
     */
    public static final String DRIVINGPERMIT_MODEL = "drivingpermit_model";

    /**
     * Driving license owner.
     */
    public static final String DRIVINGPERMIT_OWNER = "drivingpermit_owner";

    /**
     * Car license number.
     */
    public static final String DRIVINGPERMIT_PLATENO = "drivingpermit_plateNO";

    /**
     * Driving license registration date.
     */
    public static final String DRIVINGPERMIT_REGISTER_DATE = "drivingpermit_registerDate";

    /**
     * Driving license total quality.
     */
    public static final String DRIVINGPERMIT_TOTAL_WEIGHT = "drivingpermit_totalweight";

    /**
     * Driving license traction quality.
     */
    public static final String DRIVINGPERMIT_TRACTION_WEIGHT = "drivingpermit_tractionweight";

    /**
     * Driving license type.
     */
    public static final String DRIVINGPERMIT_TYPE = "drivingpermit_type";

    /**
     * Vehicle identification number.
     */
    public static final String DRIVINGPERMIT_VIN = "drivingpermit_VIN";

    /**
     * Driving license remarks.
     */
    public static final String DRIVINGPERMIT_REMARK1 = "drivingpermit_remark_1";

    /**
     * Vehicle license remarks 2.
     */
    public static final String DRIVINGPERMIT_REMARK2 = "drivingpermit_remark_2";

    /**
     * Driver's license address.
     */
    public static final String DRIVERLICENSE_ADDRESS = "driverlicense_address";

    /**
     * Driver's license date of birth.
     */
    public static final String DRIVERLICENSE_BIRTH_DATE = "driverlicense_birthDate";

    /**
     * Driver's license category.
     */
    public static final String DRIVERLICENSE_CAR_CLASS = "driverlicense_carClass";

    /**
     * Driver's license ID.
     */
    public static final String DRIVERLICENSE_ID = "driverlicense_id";

    /**
     * Driver's license issuance date.
     */
    public static final String DRIVERLICENSE_ISSUE_DATE = "driverlicense_issueDate";

    /**
     * Driver's license page.
     */
    public static final String DRIVERLICENSE_PAGE = "driverlicense_page";

    /**
     * Driver's license name.
     */
    public static final String DRIVERLICENSE_NAME = "driverlicense_name";

    /**
     * Drivers licensed nation.
     */
    public static final String DRIVERLICENSE_NATION = "driverlicense_nation";

    /**
     * Driver's License Gender.
     */
    public static final String DRIVERLICENSE_SEX = "driverlicense_sex";

    /**
     * Driver's license start date.
     */
    public static final String DRIVERLICENSE_START_DATE = "driverlicense_startDate";

    /**
     * Driver's license valid date.
     */
    public static final String DRIVERLICENSE_VALID_DATE = "driverlicense_validDate";

    /**
     * Driver's license valid period.
     */
    public static final String DRIVERLICENSE_VALID_PERIOD = "driverlicense_validPeriod";

    /**
     * Driver's license file number.
     */
    public static final String DRIVERLICENSE_FILE_ID = "driverlicense_fileId";

    /**
     * Driver's License Records.
     */
    public static final String DRIVERLICENSE_RECORD = "driverlicense_record";

    /**
     * Driver's license remark 1.
     */
    public static final String DRIVERLICENSE_REMARK1 = "driverlicense_remark_1";

    /**
     * Driver's license remark 2.
     */
    public static final String DRIVERLICENSE_REMARK2 = "driverlicense_remark_2";

    /**
     * Result code of bank card recognition.
     */
    public static final String BANKCARD_RESULT_CODE = "bankcard_result_code";

    /**
     * Recognized bank card number.
     */
    public static final String BANKCARD_NUMBER = "bankcard_number";

    /**
     * Error code of template recognition.
     */
    public static final String TEMPLATE_ERROR_CODE = "template_error_code";

    /**
     * Template recognition return result
     */
    public static final String TEMPLATE_DATA = "template_data";

    /**
     * Probability of a recognition result.
     */
    public static final String PROBABILITY = "probability";

    /**
     * Corner points of a recognition result.
     */
    public static final String CORNER_POINTS = "corner_points";

    /** A set of strings related to template recognition results. */
    public static final String WORD_KEY = "word_key";

    /** A set of strings related to template recognition results. */
    public static final String WORD_VALUE = "word_value";

    // private constructor
    private CardKey() {
    }
}
