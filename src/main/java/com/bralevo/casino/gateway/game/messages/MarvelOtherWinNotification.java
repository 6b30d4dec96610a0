/*
 * Deprecated notification message that carries a MarvelOtherWinInfo under the
 * CasinoMarvelOtherWinNotification id from MessagesEnumCasino.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.MarvelOtherWinInfo;
import com.bralevo.core.messages.api.DataResponseMessage;

@Deprecated
public class MarvelOtherWinNotification extends DataResponseMessage<MarvelOtherWinInfo> {

    private static final long serialVersionUID = -3597944451503307594L;

    /**
     * This static id is fixed when the class loads and is passed by each constructor; the empty
     * constructor passes no data.
     */
    public static final int ID = MessagesEnumCasino.CasinoMarvelOtherWinNotification.getId();

    public MarvelOtherWinNotification() {
        super(ID);
    }

    public MarvelOtherWinNotification(MarvelOtherWinInfo data) {
        super(ID, data);
    }

}
