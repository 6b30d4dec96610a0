/*
 * Contract for a listener that attaches itself to and detaches itself from event dispatch.
 */
package com.bralevo.ngm.games.common.table.card.ui.events;

public interface ISelfRegisterInteractionListener {

    void registerSelf();

    void unregisterSelf();

}
