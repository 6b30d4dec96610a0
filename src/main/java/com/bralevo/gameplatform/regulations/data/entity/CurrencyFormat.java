/*
 * Currency display settings read by Gson: decimal and group separators, the fraction digit count
 * and whether the symbol comes before the amount. The constructor sets the first four values, and
 * the symbol is set only through setSymbol or from JSON. updateWithLobbyFormat later overwrites
 * those four values with the lobby's format and leaves the symbol untouched.
 */
package com.bralevo.gameplatform.regulations.data.entity;

import com.google.gson.annotations.SerializedName;

public class CurrencyFormat {

    @SerializedName("decimalSeparator")
    private String decimalSeparator;

    @SerializedName("fraction")
    private int fraction;

    @SerializedName("groupSeparator")
    private String groupSeparator;

    @SerializedName("isSymbolPrefix")
    private boolean isSymbolPrefix;

    /**
     * The symbol is read from and written to the JSON key exactly as spelled here, "sybmol", so
     * data files must use that key.
     */
    @SerializedName("sybmol")

    private String symbol;

    public CurrencyFormat(String decimalSeparator, int fraction, String groupSeparator, boolean isSymbolPrefix) {
        this.decimalSeparator = decimalSeparator;
        this.fraction = fraction;
        this.groupSeparator = groupSeparator;
        this.isSymbolPrefix = isSymbolPrefix;
    }

    public String getDecimalSeparator() {
        return decimalSeparator;
    }

    public int getFraction() {
        return fraction;
    }

    public String getGroupSeparator() {
        return groupSeparator;
    }

    public boolean isSymbolPrefix() {
        return isSymbolPrefix;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Replaces the separators, the fraction count and the prefix flag with the lobby's values,
     * turning the separators into strings with String.valueOf. A symbol set earlier is kept.
     */
    public void updateWithLobbyFormat(com.bralevo.unified.commons.model.CurrencyFormat lobbyFormat) {
        this.decimalSeparator = String.valueOf(lobbyFormat.getDecimalSeparator());
        this.groupSeparator = String.valueOf(lobbyFormat.getGroupSeparator());
        this.fraction = lobbyFormat.getFractions();
        this.isSymbolPrefix = lobbyFormat.isSymbolPrefix();
    }
}
