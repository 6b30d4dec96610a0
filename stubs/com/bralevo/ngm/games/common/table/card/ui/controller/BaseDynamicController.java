/*
 * Stand-in for the game framework (headless, no drawing): a controller that keeps nothing itself: init
 * hands the view and factories to initInternal.
 */
package com.bralevo.ngm.games.common.table.card.ui.controller;

import com.bralevo.ngm.games.common.table.card.dynamic.DynamicFactory;
import com.bralevo.ngm.games.common.table.card.ui.animator.IAnimator;
import com.bralevo.ngm.games.common.table.card.ui.stage.view.BjView;

public abstract class BaseDynamicController implements IDynamicController {

    @Override
    public void init(BjView view, DynamicFactory<IAnimator> animators, DynamicFactory<IDynamicController> controllers) {
        initInternal(view, animators, controllers);
    }

    protected abstract void initInternal(BjView view, DynamicFactory<IAnimator> animators, DynamicFactory<IDynamicController> controllers);
}
