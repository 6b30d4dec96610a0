/*
 * Extends the animator marker with one card animation that clears a hand panel, receiving an end
 * action with it and returning an Animation.
 */
package com.bralevo.ngm.games.common.table.card.ui.animator.cards;

import com.bralevo.ngm.games.common.table.card.ui.animator.IAnimator;
import com.bralevo.ngm.games.common.table.card.ui.widget.HandPanel;
import com.bralevo.ngm.uicore.animation.Animation;

/**
 * Makes the animations of the cards.
 */
public interface ICardsAnimator extends IAnimator {

    Animation handClearAnimation(HandPanel handPanel, Runnable endAction);
}
