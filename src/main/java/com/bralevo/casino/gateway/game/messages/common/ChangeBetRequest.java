/*
 * A request message that carries one bet amount. The constructor passes the casino message enum's
 * id to AbstractGameRequest, so every instance is tagged as a change-bet request.
 */
package com.bralevo.casino.gateway.game.messages.common;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.casino.gateway.game.messages.AbstractGameRequest;

@SuppressWarnings("unused")
public class ChangeBetRequest extends AbstractGameRequest {
    public static final int ID = MessagesEnumCasino.CasinoChangeBetRequest.getId();
    
    /**
     * This is a boxed Long, so it stays null until setBet is called, and toString then prints
     * bet=null.
     */
    private Long bet;

    public ChangeBetRequest() {
        super(ID);
    }

    public Long getBet() {
        return bet;
    }

    public void setBet(Long bet) {        
        this.bet = bet;
    }
    
    @Override
	@GwtIncompatible
    public String toString() {
        return "ChangeBetRequest [bet=" + bet + "]";
    }
}
