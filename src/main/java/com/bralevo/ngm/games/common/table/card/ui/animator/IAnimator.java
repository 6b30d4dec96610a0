package com.bralevo.ngm.games.common.table.card.ui.animator;

/**
 * Makes the animations of one part of the table scene.
 */
public interface IAnimator {
}
