/*
 * Holds a bank card result, a result code and a card number, and converts it to and from an
 * Android Bundle that carries "card_type" plus "bankcard_"-prefixed keys. The Gson names let JSON
 * fill the same fields, and setCard copies values from another BankCard.
 */
package com.huawei.hiai.vision.visionkit.text;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

public class BankCard extends Card {
    /**
     * Starting result code, kept when fromBundle gets a null bundle or one of another card type.
     */
    private static final int RESULT_CODE = -1;
    @SerializedName("resultCode")
    private int mResultCode = RESULT_CODE;
    @SerializedName("bankCardNumber")
    private String mBankCardNumber = "";

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    public String getBankCardNumber() {
        return mBankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.mBankCardNumber = bankCardNumber;
    }

    public static BankCard fromBundle(Bundle bundle) {
        BankCard bankCard = new BankCard();
        // Bundle.getInt gives 0 and getString gives null for absent keys, so a BANKCARD bundle
        // that lacks the bankcard keys replaces the defaults with 0 and null.
        if (bundle != null && bundle.getInt("card_type") == BANKCARD) {
            bankCard.setResultCode(bundle.getInt("bankcard_result_code"));
            bankCard.setBankCardNumber(bundle.getString("bankcard_number"));
        }
        return bankCard;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("card_type", BANKCARD);
        bundle.putInt("bankcard_result_code", mResultCode);
        bundle.putString("bankcard_number", mBankCardNumber);
        return bundle;
    }

    @Override
    public void setCard(Card card) {
        if (card instanceof BankCard) {
            BankCard bankCard = (BankCard) card;
            setResultCode(bankCard.getResultCode());
            setBankCardNumber(bankCard.getBankCardNumber());
        }
    }
}
