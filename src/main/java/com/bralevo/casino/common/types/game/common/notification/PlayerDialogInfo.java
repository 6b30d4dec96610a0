/*
 * Info payload that holds dialog data as JSON text in two separate string fields, each with its
 * own getter and setter. Nothing links or copies one field to the other.
 */
package com.bralevo.casino.common.types.game.common.notification;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.response.AbstractCasinoGameInfo;

public class PlayerDialogInfo extends AbstractCasinoGameInfo {

    private String dialigInfoJson;
    private String dialogInfoJson;

    public PlayerDialogInfo() {
    }

    public String getDialigInfoJson() {
        return dialigInfoJson;
    }

    public void setDialigInfoJson(String dialigInfoJson) {
        this.dialigInfoJson = dialigInfoJson;
    }

    public String getDialogInfoJson() {
        return dialogInfoJson;
    }

    public void setDialogInfoJson(String dialogInfoJson) {
        this.dialogInfoJson = dialogInfoJson;
    }

    /**
     * Builds the text from dialogInfoJson alone and quotes it, so a null value prints as 'null'.
     */
    @Override
    @GwtIncompatible
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlayerDialogInfo{");
        sb.append("dialogInfoJson='").append(dialogInfoJson).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
