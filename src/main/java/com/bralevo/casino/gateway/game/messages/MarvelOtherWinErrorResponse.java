/*
 * Deprecated response message that wraps a MarvelOtherWinError under the message id taken from
 * MessagesEnumCasino.CasinoMarvelOtherWinError.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.common.types.game.response.MarvelOtherWinError;
import com.bralevo.core.messages.api.DataResponseMessage;

@Deprecated
public class MarvelOtherWinErrorResponse extends DataResponseMessage<MarvelOtherWinError> {

    private static final long serialVersionUID = -6546592633536996583L;

    /**
     * Set once when the class loads; both constructors pass this id to DataResponseMessage, and
     * the no-argument one passes no data.
     */
    public static final int ID = MessagesEnumCasino.CasinoMarvelOtherWinError.getId();

    public MarvelOtherWinErrorResponse() {
        super(ID);
    }

    public MarvelOtherWinErrorResponse(MarvelOtherWinError data) {
        super(ID, data);
    }

}
