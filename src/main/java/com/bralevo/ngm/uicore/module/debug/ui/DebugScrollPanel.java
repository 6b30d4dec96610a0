/*
 * Wraps one content widget in a vertical swipe panel with a custom scroll bar beside it, in a row
 * where the swipe panel takes all spare width. One listener recomputes the bar whenever the
 * container size, the content size or the swipe scroll percentage changes. A second listener
 * pushes slider moves back into the swipe controller, so the two stay in step. Content comes from
 * the constructor, from setContent, or from the "scroll-content" entry read in setup.
 */
package com.bralevo.ngm.uicore.module.debug.ui;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Bias;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.ScrollBar;
import com.bralevo.ngm.uicore.widget.controls.Slider;
import com.bralevo.ngm.uicore.widget.controls.SwipeController;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.layouts.HBoxLayout;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.ngm.uicore.widget.parents.SwipePanel;
import com.bralevo.ui.device.Orientation;
import com.bralevo.utils.binding.Observable;
import com.bralevo.utils.binding.listeners.InvalidationListener;

public class DebugScrollPanel extends Pane {

    private Widget content;
    private SwipeController swipeController;

    private SwipePanel container;

    private ScrollBar scrollBar;
    private Slider scrollSlider;
    private Slider.Knob scrollKnob;

    /**
     * Kept as one shared instance so setContent can detach it from the previous content's size
     * property.
     */
    private InvalidationListener scrollUpdateListener;

    public DebugScrollPanel(Region content) {
        this();
        setContent(content);
    }

    public DebugScrollPanel() {
        container = new SwipePanel(Orientation.PORTRAIT) {{
            setLayout(new AnchorLayout());
        }};
        scrollBar = new ScrollBar();
        scrollBar.setPrefWidth(20);
        scrollBar.setMaxHeight(Float.MAX_VALUE);
        scrollBar.setOrientation(Orientation.PORTRAIT);

        scrollSlider = scrollBar.getSlider();
        scrollSlider.setOrientation(Orientation.PORTRAIT);
        scrollSlider.setBackground(new Background(DebugUI.COLOR_DARK));
        scrollKnob = scrollSlider.getKnob();
        scrollKnob.setBackground(new Background(0xffB7B7B7));
        scrollKnob.setContentBias(Bias.FILLIN);

        HBoxLayout layout = new HBoxLayout();
        layout.setFillHeight(true);

        setLayout(layout);
        HBoxLayout.setMargin(scrollBar, new Insets(5));
        HBoxLayout.setHgrow(container, Priority.ALWAYS);
        HBoxLayout.setHgrow(scrollBar, Priority.NEVER);
        addChildren(container, scrollBar);

        scrollUpdateListener = new InvalidationListener() {
            @Override
            public void invalidated(Observable o) {
                updateScroll();
            }
        };

        container.sizeProperty().addListener(scrollUpdateListener);
        scrollSlider.valueProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable o) {
                // Null until setContent has run, because the swipe controller is fetched there.
                if (null != swipeController) {
                    swipeController.setScrollPct(scrollSlider.getValue());
                }
            }
        });
    }
    
    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        // If the widget cannot be created or set, the failure is reported through error and not
        // thrown, and the panel keeps its earlier content.
        JMObject<JMNode> wc = JMM.toObject(cfg.get("scroll-content"));
        try {
            Widget w = Widgets.createAndSetupWidget(wc);
            setContent(w);
        } catch (Exception e) {
            error("Can't add child " + wc, e);
        }
    }

    /**
     * Stops watching the old content's size and puts the new widget in the swipe container. It
     * then watches the new widget's size and picks up the container's swipe controller for the
     * slider link.
     */
    public void setContent(Widget content) {
        if (null != this.content) {
            this.content.sizeProperty().removeListener(scrollUpdateListener);
        }
        this.content = content;
        container.removeChildren();
        container.setContent(this.content);
        AnchorLayout.setAnchors(this.content, null, 0f);
        this.content.sizeProperty().addListener(scrollUpdateListener);
        swipeController = container.getSwipeController();
        swipeController.scrollPctProperty().addListener(scrollUpdateListener);
    }

    private void updateScroll() {
        // Fraction of the content that fits in view. A 300 px container over 1200 px content gives
        // 0.25, so the bar shows and the knob gets a quarter of the bar's height. At 1 or more
        // everything fits, and the bar is hidden and taken out of layout so the container gets its
        // width.
        float viewPct = container.height() / content.height();
        if (viewPct < 1) {
            scrollBar.setVisible(true);
            scrollBar.setManaged(true);
        } else {
            scrollBar.setVisible(false);
            scrollBar.setManaged(false);
        }
        scrollKnob.setPrefHeight(scrollBar.height() * viewPct);
        // Changing the slider value here fires its value listener, which sets the swipe
        // controller's percentage from the slider.
        scrollSlider.adjustValue(container.getSwipeController().getScrollPct());
    }
}
