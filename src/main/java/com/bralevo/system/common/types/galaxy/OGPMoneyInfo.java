package com.bralevo.system.common.types.galaxy;

import java.io.Serializable;

/**
 * An amount of money; the amount is a decimal string in currency units, e.g. "10.01".
 */
public class OGPMoneyInfo implements Serializable {
    private String amount;
    private String currencyCode;

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "OGPMoneyInfo [amount=" + amount + ", currencyCode=" + currencyCode + "]";
    }
}
