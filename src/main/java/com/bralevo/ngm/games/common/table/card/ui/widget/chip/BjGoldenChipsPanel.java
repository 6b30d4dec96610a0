/*
 * Blackjack golden-chip panel that takes handedness from the "left_hand" setting and, after each
 * chip layout, narrows the scroll range on one side. The offsets are worked out once per layout
 * and cached in two fields, which the min and max scroll overrides add to the base values. Before
 * the first layout both offsets are 0.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.chip;

import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.chips.GoldenChipsPanel;

public class BjGoldenChipsPanel extends GoldenChipsPanel {

    protected float minScrollValueOffset;
    protected float maxScrollValueOffset;

    @Override
    protected boolean isLeftHand() {
        return BjGame.settings().getItemValue("left_hand");
    }

    @Override
    public void show() {
        setVisible(true);
    }

    @Override
    public void hide() {
        setVisible(false);
    }

    @Override
    protected void layoutChips() {
        super.layoutChips();
        updateScrollValueOffsets(isLeftHand());
    }

    /**
     * With the right hand, max shrinks by 2*spacing. With the left hand, min grows by 2*spacing. A
     * spacing of 12 gives 24 either way, and both offsets are 0 while gcVisible is false.
     */
    protected void updateScrollValueOffsets(boolean isLeftHand) {
        maxScrollValueOffset = maxScrollValueOffset(isLeftHand);
        minScrollValueOffset = minScrollValueOffset(isLeftHand);
    }

    protected float maxScrollValueOffset(boolean isLeftHand) {
        return gcVisible && !isLeftHand ? -2 * spacing : 0;
    }

    protected float minScrollValueOffset(boolean isLeftHand) {
        return gcVisible && isLeftHand ? 2 * spacing : 0;
    }

    @Override
    protected float minScrollValue() {
        return super.minScrollValue() + minScrollValueOffset;
    }

    @Override
    protected float maxScrollValue() {
        return super.maxScrollValue() + maxScrollValueOffset;
    }
}
