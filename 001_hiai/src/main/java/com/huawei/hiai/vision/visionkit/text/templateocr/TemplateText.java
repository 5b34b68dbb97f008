/*
 * Carries a template OCR result as a Card: an error code plus a list of TemplateData fields.
 * toBundle writes the card type, the error code and one nested Bundle per field, and fromBundle
 * reads that layout back, so the two must agree on keys. setCard copies the same two fields from
 * another TemplateText.
 */
package com.huawei.hiai.vision.visionkit.text.templateocr;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.text.Card;

import java.util.ArrayList;
import java.util.List;

public class TemplateText extends Card {
    /**
     * Value the error code keeps until a result is read or set.
     */
    private final static int ERROR_CODE = -1;
    @SerializedName("errorCode")
    private int mErrorCode = ERROR_CODE;

    @SerializedName("templateDataList")
    private List<TemplateData> mTemplateDataList = null;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public List<TemplateData> getTemplateData() {
        return mTemplateDataList;
    }

    public void setTemplateData(List<TemplateData> mTemplateDataList) {
        this.mTemplateDataList = mTemplateDataList;
    }

    /**
     * Returns defaults (error code -1, null list) for a null bundle or for a card type other than
     * TEMPLATE, and a missing "card_type" reads as 0. When the type matches but "template_data" is
     * absent, the error code is set and the list stays null.
     */
    public static TemplateText fromBundle(Bundle bundle) {
        TemplateText info = new TemplateText();
        if (bundle != null) {
            int cardType = bundle.getInt("card_type");
            // 6 is the card type of template text
            if (cardType != TEMPLATE) {
                return info;
            }
            info.setErrorCode(bundle.getInt("template_error_code"));
            ArrayList<Parcelable> parcelablesTemplate =
                    bundle.getParcelableArrayList("template_data");
            if (parcelablesTemplate == null) {
                return info;
            }
            ArrayList<TemplateData> templateList = new ArrayList<>(parcelablesTemplate.size());
            for (Parcelable parcelable : parcelablesTemplate) {
                // Entries that are not Bundles are dropped, so the list can be shorter than the
                // stored array.
                if (parcelable instanceof Bundle) {
                    templateList.add(TemplateData.fromBundle((Bundle) parcelable));
                }
            }
            info.setTemplateData(templateList);
        }
        return info;
    }


    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("card_type", TEMPLATE);
        bundle.putInt("template_error_code", mErrorCode);
        // A null list writes no "template_data" key, which fromBundle reads back as a null list,
        // so the round trip keeps the null.
        if (mTemplateDataList != null) {
            ArrayList<Bundle> bundlesTemplateData = new ArrayList<>(mTemplateDataList.size());
            for (TemplateData templateData : mTemplateDataList) {
                bundlesTemplateData.add(templateData.toBundle());
            }
            bundle.putParcelableArrayList("template_data", bundlesTemplateData);
        }
        return bundle;
    }

    @Override
    public void setCard(Card card) {
        // Any other Card type leaves this object unchanged; the list is shared by reference, not
        // copied.
        if (card instanceof TemplateText) {
            TemplateText templateText = (TemplateText) card;
            setErrorCode(templateText.getErrorCode());
            setTemplateData(templateText.getTemplateData());
        }
    }
}
