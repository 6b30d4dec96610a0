package com.bralevo.ngm.games.common.table.card.ui.controller;

import com.bralevo.ngm.games.common.table.card.dynamic.DynamicFactory;
import com.bralevo.ngm.games.common.table.card.ui.animator.IAnimator;
import com.bralevo.ngm.games.common.table.card.ui.stage.view.BjView;

/**
 * A controller of the table scene, made by name and set up with the view and the animators.
 */
public interface IDynamicController {

    void init(BjView view, DynamicFactory<IAnimator> animators, DynamicFactory<IDynamicController> controllers);
}
