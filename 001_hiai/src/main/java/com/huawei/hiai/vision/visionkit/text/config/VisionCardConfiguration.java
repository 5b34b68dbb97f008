package com.huawei.hiai.vision.visionkit.text.config;

import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.common.VisionConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card configuration class, which carries card behavior parameters.
 *
 */
public class VisionCardConfiguration extends VisionConfiguration {
    /**
     * The ID card type, which is the default value.
     */
    public static final int IDCARD = 0;

    /**
     * Passport card type (not supported).
     */
    public static final int PASSPORT = 1;

    /**
     * The driving license card type (not supported).
     */
    public static final int DRIVERLICENSE = 2;

    /**
     * The vehicle license type (not supported).
     */
    public static final int CARLICENSE = 3;

    /**
     * Bank card type (not supported).
     */
    public static final int BANKCARD = 4;

    /**
     * User card type (not supported).
     */
    public static final int USERCARD = 5;

    /**
     * User-defined card type.
     */
    public static final int TEMPLATE = 6;

    private static final String TAG = VisionCardConfiguration.class.getSimpleName();

    /**
     * Card type.
     */
    private int mCardType;

    /**
     * Template input JSON, used for the template card type.
    */
    private String mTemplateInputJson;

    /**
     * constructor.
     *
     * @param builder builder
     */
    public  VisionCardConfiguration(VisionCardConfiguration.Builder builder) {
        // Only the card type comes from the builder. The template JSON starts as null and must be
        // set after construction.
        super(builder);
        mCardType = builder.mCardType;
    }

    /**
     * Gets the card type from the card configuration class.
     *
     * @return current card type
     */
    public int getCardType() {
        return mCardType;
    }

    /**
     * Gets the template input JSON.
     *
     * @return Template input JSON
     */
    public String getTemplateInputJson() {
        return mTemplateInputJson;
    }

    /**
     * Sets the template input JSON.
     *
     * @param templateInputJson Template input JSON
     */
    public void setTemplateInputJson(String templateInputJson) {
        mTemplateInputJson = templateInputJson;
    }

    /**
     * Sets the template input JSON together with the original user image size.
     *
     * @param templateInputJson Template input JSON
     * @param width             Width of original user's image
     * @param height            Height of original user's image
     */
    public void setTemplateInputJson(String templateInputJson, int width, int height) {
        // Adds the image size under "user_ori_img_size". For example, {"a":1} with 640 x 480
        // becomes {"a":1,"user_ori_img_size":{"width":640,"height":480}}. An existing key of that
        // name is overwritten. If the text does not parse, the previous JSON is kept and only a
        // debug line is logged.
        try {
            JSONObject originalUserImgSize = new JSONObject();
            originalUserImgSize.put("width", width);
            originalUserImgSize.put("height", height);
            JSONObject totalJson = new JSONObject(templateInputJson);
            totalJson.put("user_ori_img_size", originalUserImgSize);
            mTemplateInputJson = totalJson.toString();
        } catch (JSONException e) {
            HiAILog.d(TAG, "setTemplateInputJson unexpected JSON exception");
        }
    }

    /**
     * Gets the Bundle object of the attribute collection.
     * In this case, the attributes of the basic class and
     * the Bundle key-value pair of its own attributes are returned.
     *
     * @return Attribute collection
     */
    @Override
    public Bundle getParam() {
        Bundle paramBundle = super.getParam();
        paramBundle.putInt("card_type", mCardType);
        // The template JSON is sent only for TEMPLATE (6). For other card types the key is left
        // out even when a JSON was set.
        if (mCardType == TEMPLATE) {
            paramBundle.putString("template_input_json", mTemplateInputJson);
        }
        return paramBundle;
    }

    /**
     * Obtain the CardConfiguration object using OCR request parameters bundle.
     *
     * @param paramBundle OCR request parameters bundle
     * @return Card settings
     */
    public static VisionCardConfiguration fromBundle(Bundle paramBundle) {
        // Bundle.getInt yields 0 for a missing key, so an absent card_type becomes IDCARD. A null
        // bundle gives the builder defaults.
        VisionCardConfiguration visionCardCfg;
        if (paramBundle != null) {
            visionCardCfg = new Builder()
                    .setAppType(paramBundle.getInt("app_type"))
                    .setProcessMode(paramBundle.getInt("process_mode"))
                    .setClientPkgName(paramBundle.getString("client_pkg_name"))
                    .setClientState(paramBundle.getInt("client_state"))
                    .setClientVersion(paramBundle.getString("client_version"))
                    .setCardType(paramBundle.getInt("card_type"))
                    .build();
            // Uses the one-argument setter, so the JSON is stored as received and no image size is
            // added.
            if (paramBundle.getInt("card_type") == TEMPLATE) {
                visionCardCfg.setTemplateInputJson(paramBundle.getString("template_input_json"));
            }
        } else {
            visionCardCfg = new Builder().build();
        }
        return visionCardCfg;
    }

    /**
     * Obtain the VisionCardConfiguration object using a card configuration.
     *
     * @param cardCfg card configuration
     * @return Card settings
     */
    public static VisionCardConfiguration fromCardConfiguration(CardConfiguration cardCfg) {
        // Only the card type is carried over. CardConfiguration and this class share the values 0
        // to 5, so the number passes through unchanged. A null input gives IDCARD.
        VisionCardConfiguration visionCardCfg;
        if (cardCfg != null) {
            visionCardCfg = new Builder().setCardType(cardCfg.getCardType()).build();
        }
        else {
            visionCardCfg = new Builder().build();
        }
        return visionCardCfg;
    }

    /**
     * Obtain the CardConfiguration object using OCR request parameters vision card configuration.
     *
     * @param visionCardCfg OCR request parameters vision card configuration
     * @return Card settings
     */
    public static CardConfiguration toCardConfiguration(VisionCardConfiguration visionCardCfg) {
        // A null input still returns a new CardConfiguration carrying its constructor defaults:
        // IDCARD and engine type 196613.
        CardConfiguration cardConfiguration = new CardConfiguration();
        if (visionCardCfg != null) {
            cardConfiguration.setCardType(visionCardCfg.getCardType());
            // Repeats the value the CardConfiguration constructor already set, so the engine type
            // is 196613 whatever card type was copied.
            cardConfiguration.setEngineType(196613);
        }
        return cardConfiguration;
    }

    /**
     * Builder class for configuration classes.
     */
    public static class Builder extends VisionConfiguration.Builder<VisionCardConfiguration.Builder> {
        /**
         * Type of card.
         */
        private int mCardType = IDCARD;

        @Override
        protected VisionCardConfiguration.Builder self() {
            return this;
        }

        /**
         * Construct to generate a card configuration object.
         *
         * @return Card settings
         */
        public VisionCardConfiguration build() {
            return new VisionCardConfiguration(this);
        }

        /**
         * Creates a builder that sets the card type in the card configuration class.
         *
         * @param cardType The card type.
         * @return This Builder object.
         */
        public Builder setCardType(int cardType) {
            this.mCardType = cardType;
            return this;
        }
    }
}
