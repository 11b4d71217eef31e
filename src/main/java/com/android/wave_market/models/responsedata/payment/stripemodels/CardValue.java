/*
 * Maps card brand names to fixed numeric codes from 101 to 107.
 */
package com.android.wave_market.models.responsedata.payment.stripemodels;

public enum  CardValue {

    EAMEX(101, "American Express"),
    ECHINAUNIONPAY(102, "unionpay"),
    EDINNERCLUBINT(103, "Diners Club"),
    EDICOVER(104, "Discover"),
    EJCB(105, "jcb"),
    EMASTERCARD(106, "Mastercard"),
    EVISA(107, "Visa");

    private int cardValue;
    private String cardBrand;

    CardValue(int cardValue, String cardBrand) {
        this.cardValue = cardValue;
        this.cardBrand = cardBrand;
    }

    /**
     * Compares brand names ignoring case: "VISA" gives 107, while "Amex" gives 0 because the
     * stored name is "American Express"; null or any unmatched text also gives 0.
     */
    public static int getCardValue(String card){
        for (CardValue cardValue : CardValue.values()) {
            if (cardValue.cardBrand.equalsIgnoreCase(card)){
                return cardValue.cardValue;
            }
        }
        return 0;
    }
}
