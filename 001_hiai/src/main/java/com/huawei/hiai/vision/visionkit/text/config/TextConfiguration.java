package com.huawei.hiai.vision.visionkit.text.config;

import com.google.gson.annotations.SerializedName;

/**
 * OCR configuration, this class provides attribute information for
 * OCR recognition and scanning.
 *
 */
public class TextConfiguration extends BaseTextConfiguration {
    /**
     * Automatic language selection.
     */
    public static final int AUTO = 0;

    /**
     * Text content based on the identification recognized by the Simplified Chinese model.
     */
    public static final int CHINESE = 1;

    /**
     * Text content based on the identification recognized by the Spanish model.
     */
    public static final int SPANISH = 2;

    /**
     * Text content based on the identification recognized by the English model.
     */
    public static final int ENGLISH = 3;

    /**
     * Text content based on the identification recognized by the Portuguese model.
     */
    public static final int PORTUGUESE = 4;

    /**
     * Text content based on the identification of the Italian model.
     */
    public static final int ITALIAN = 5;

    /**
     * Text content based on the identification of the German model.
     */
    public static final int GERMAN = 6;

    /**
     * Text content based on the identification of the French model.
     */
    public static final int FRENCH = 7;

    /**
     * According to the text content of the Russian model recognition.
     */
    public static final int RUSSIAN = 8;

    /**
     * According to the Japanese model identification text content.
     */
    public static final int JAPANESE = 9;

    /**
     * Text content based on Korean model recognition.
     */
    public static final int KOREAN = 10;

    /**
     * Same tag string as in BaseTextConfiguration, so log lines from the two classes cannot be
     * told apart by tag.
     */
    private static final String TAG = "TextConfiguration";

    /**
     * Output language of the recognition.
     * The value can be one of the following:{@link TextConfiguration#CHINESE}.
     */
    @SerializedName("language")
    private int mLanguage;

    /**
     * OCR construction method.
     */
    public TextConfiguration() {
        // 196609 is the lowest engine type setEngineType accepts. The language defaults to CHINESE
        // (1), not AUTO (0).
        setEngineType(196609);
        mLanguage = CHINESE;
    }

    /**
     * Output language of the gets for OCR recognition and scanning.
     * The value can be one of the following:{@link TextConfiguration#CHINESE}.
     *
     * @return The output language.
     */
    public int getLanguage() {
        return mLanguage;
    }

    /**
     * Sets the language for the output of the OCR recognition scan.
     * If the output language is not set, the default language is simplified Chinese.
     *
     * @param language The language to output.
     */
    public void setLanguage(int language) {
        // Unlike setLevel, this stores any int without a range check and returns nothing.
        this.mLanguage = language;
    }

}
