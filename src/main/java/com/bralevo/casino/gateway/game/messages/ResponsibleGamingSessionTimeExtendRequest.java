/*
 * Game-window request carrying a number of minutes by which to extend. The int is stored as given
 * and stays 0 if never set.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;

public class ResponsibleGamingSessionTimeExtendRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoResponsibleGamingSessionTimeExtendRequest.getId();

    private int extensionMinutes;

    public ResponsibleGamingSessionTimeExtendRequest() {
        super(ID);
    }

    public void setExtensionMinutes(int extensionMinutes) {
        this.extensionMinutes = extensionMinutes;
    }
}
