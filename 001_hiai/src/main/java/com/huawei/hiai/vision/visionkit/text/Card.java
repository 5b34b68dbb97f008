/*
 * Defines the integer card type codes shared by the card classes, and a factory that reads
 * "card_type" from a Bundle and passes the bundle to the matching subclass's fromBundle. Each
 * subclass writes its own code under that key in toBundle, so the two sides round-trip.
 */
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.visionkit.text.templateocr.TemplateText;

public abstract class Card {
    public static final int IDCARD = 0;
    public static final int PASSPORT = 1;
    public static final int DRIVERLICENSE = 2;
    public static final int CARLICENSE = 3;
    public static final int BANKCARD = 4;
    public static final int USERCARD = 5;
    public static final int TEMPLATE = 6;

    private static final String TAG = Card.class.getSimpleName();

    public static Card fromBundle(Bundle bundle) {
        if (bundle != null) {
            int cardType = bundle.getInt("card_type");
            // A missing "card_type" reads as 0, which is IDCARD. USERCARD (5) and unknown codes
            // only log and fall through to return null, and a null bundle also returns null.
            switch (cardType) {
                case DRIVERLICENSE:
                    return DriverLicense.fromBundle(bundle);
                case CARLICENSE:
                    return DrivingPermit.fromBundle(bundle);
                case TEMPLATE:
                    return TemplateText.fromBundle(bundle);
                case BANKCARD:
                    return BankCard.fromBundle(bundle);
                case PASSPORT:
                    return Passport.fromBundle(bundle);
                case IDCARD:
                    return IDCard.fromBundle(bundle);
                default:
                    HiAILog.d(TAG, "There is no card in the object(result)");
            }
        }
        return null;
    }

    public abstract Bundle toBundle();

    public abstract void setCard(Card card);
}
