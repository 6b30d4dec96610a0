package com.bralevo.ngm.games.common.table.card.ui.animator.scene;

import com.bralevo.ngm.games.common.table.card.ui.animator.IAnimator;

/**
 * Makes the animations of the scene as a whole.
 */
public interface ISceneAnimator extends IAnimator {
}
