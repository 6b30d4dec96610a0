/*
 * Declares typed accessors for the widgets of the roulette main scene. Each accessor is tagged by
 * @JMM with the string key that identifies its widget, and the interface itself carries the
 * "main-scene" key. The interface has no logic of its own and adds these accessors to the ones
 * inherited from BaseRouletteView.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.stage.view;

import com.bralevo.ngm.games.common.core.ui.widgets.MultistateButton;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.SwipePanel;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.button.navigationbutton.INavigationButton;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.settings.SettingsItemWidget;
import com.bralevo.ngm.games.common.table.roulette.ui.widget.table.SmallTable;
import com.bralevo.ngm.uicore.stage.views.JMM;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.parents.AnchorPanel;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.ngm.uicore.widget.parents.Panel;

import java.util.List;

/**
 * The "main-scene" key names the scene that the accessors below refer to.
 */
@JMM("main-scene")
public interface RouletteView extends BaseRouletteView {

    @JMM("wheel_screen")
    Pane wheelScreen();

    @JMM("table_screen")
    Pane tableScreen();

    @JMM("table_container")
    Pane tableContainer();

    @JMM("small_table")
    SmallTable smallTable();

    @JMM("limits_container")
    Pane limitsContainer();

    @JMM("coverage_container")
    Pane coverageContainer();

    @JMM("neighbors_screen")
    Pane neighborsScreen();

    @JMM("neighbors_container")
    Pane neighborsContainer();

    @JMM("swipe_panel")
    SwipePanel swipePanel();

    @JMM("left_nav_button")
    INavigationButton leftNavButton();

    @JMM("right_nav_button")
    INavigationButton rightNavButton();

    /**
     * Typed as MultistateButton rather than an image button, so callers can drive more than two
     * visual states through it.
     */
    @JMM("table_switch_button")
    MultistateButton tableSwitchButton();

    @JMM("propagation_panel")
    Panel propagationPanel();

    /**
     * Typed as AnchorPanel, unlike the plain Pane containers above.
     */
    @JMM("content_panel")
    AnchorPanel contentPanel();

    @JMM("ambient_sound_item")
    SettingsItemWidget ambientSoundItem();

    @JMM("auto_return_item")
    SettingsItemWidget autoReturnItem();

    @JMM("disable_wheel_item")
    SettingsItemWidget disableWheelItem();

    /**
     * The only accessor that returns a list rather than a single widget.
     */
    @JMM("@animated")
    List<Widget> animatedWidgets();
}
