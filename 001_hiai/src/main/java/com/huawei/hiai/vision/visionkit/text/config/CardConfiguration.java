package com.huawei.hiai.vision.visionkit.text.config;

import com.google.gson.annotations.SerializedName;

/**
 * Card recognition configuration class.
 */
public class CardConfiguration extends BaseTextConfiguration {
    /**The Chinese version.*/
    public static final int IDCARD = 0;

    /**The Passport version.*/
    public static final int PASSPORT = 1;

    /**The Chinese Driving Licence version.*/
    public static final int DRIVERLICENSE = 2;

    /**The VEHICLELicense version.*/
    public static final int CARLICENSE = 3;

    /**The bank card version.*/
    public static final int BANKCARD = 4;

    /**The user card version.*/
    public static final int USERCARD = 5;

    private static final String TAG = "CardConfiguration";

    @SerializedName("cardType")
    private int mCardType;

    /**
     * Card construction method.
     */
    public CardConfiguration() {
        // 196613 lies inside the range setEngineType accepts, so this call always succeeds.
        setEngineType(196613);
        mCardType = IDCARD;
    }

    /**
     * Gets the card type.
     *
     * @return The current card type.
     */
    public int getCardType() {
        return mCardType;
    }

    /**
     * Set the current card type when it is detected.
     * If the parameters passed in are illegal. The card recognition may go failed.
     * <p>The parameter can be one of</p>
     * <ul>
     * <li>{@link CardConfiguration#IDCARD} Used to identify the ID card.</li>
     * <li>{@link CardConfiguration#PASSPORT} Used to recognize passports.</li>
     * <li>The remaining types are not currently available.</li>
     * </ul>
     *
     * @param cardType The type of the card.
     */
    public void setCardType(int cardType) {
        // Any int is stored without a range check, including values with no constant defined
        // above.
        this.mCardType = cardType;
    }

    /**
     * Hard-wired to false; no field or argument changes the result.
     */
    public static boolean isOverseasVersion() {
        return false;
    }
}
