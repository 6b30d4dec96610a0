/*
 * Immutable holder for one balance entry: a display-ready value string, a name, a type string and
 * a showMore flag, all public, final and set once in a constructor.
 */
package com.bralevo.unified.commons.model;

public class Balance {

    public final String formattedValue;
    public final String name;
    public final String balanceType;
    public final boolean showMore;

    public Balance(String formattedValue, String name, String balanceType) {
        this.formattedValue = formattedValue;
        this.name = name;
        this.balanceType = balanceType;
        // The three-argument form always fixes showMore at false.
        this.showMore = false;
    }

    public Balance(String formattedValue, String name, String balanceType, boolean showMore) {
        this.formattedValue = formattedValue;
        this.name = name;
        this.balanceType = balanceType;
        this.showMore = showMore;
    }
}
