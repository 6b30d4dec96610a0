/*
 * Stand-in for the game framework (headless, no drawing): a debug scene where cards are picked; the picked
 * cards go to the result handler.
 */
package com.bralevo.ngm.games.common.table.ui.stage;

import com.bralevo.ngm.games.common.table.ui.widget.Card;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.utils.concurrent.Handler;

import java.util.List;

public class DebugCardsScene extends Scene {

    private Handler<List<Card>> resultHandler;

    public void setResultHandler(Handler<List<Card>> handler) {
        resultHandler = handler;
    }

    /**
     * The picking is done: hands the cards to the result handler.
     */
    public void pick(List<Card> cards) {
        if (resultHandler != null) {
            resultHandler.handle(cards);
        }
    }
}
