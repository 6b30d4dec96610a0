/*
 * Clipped pane that holds exactly one content widget and passes every interaction event to a
 * SwipeController. On each layout pass it places the content at the controller's current offset.
 * Orientation is kept in a field until orientationProperty is first requested, and in the property
 * after that; either way, changes are passed to the controller if one exists. The controller is
 * created only when content is set, so the interaction callbacks depend on setup or setContent
 * having run first. Min and preferred sizes are fixed constants.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.SwipeController;
import com.bralevo.ui.device.Orientation;
import com.bralevo.utils.binding.properties.ObjectProperty;
import com.bralevo.utils.binding.properties.Property;

import java.util.List;

public class SwipePanel
    extends Pane {
    
    /**
     * Returned for both axes whatever the content's size, so the panel's own size does not depend
     * on its child.
     */
    public static final float DEFAULT_MIN_SIZE = 30;
    public static final float DEFAULT_PREF_SIZE = 50;
    
    public interface CFG
        extends Pane.CFG {
        
        String ORIENTATION = "orientation";
    }
    
    private SwipeController swipeController;
    private Widget content;
    private Property<Orientation> orientation;
    private Orientation _orientation = Orientation.LANDSCAPE;
    
    public SwipePanel() {
        setClipped(true);
    }
    
    public SwipePanel(Orientation orientation) {
        this();
        setOrientation(orientation);
    }
    
    public SwipeController getSwipeController() {
        return swipeController;
    }
    
    @Override
    public void setup(JMObject<JMNode> cfg) {
        if (cfg.isObject("layout")) {
            String type = ((JMObject) cfg.get("layout")).getString("type");
            if (type != null) {
                setLayout(Widgets.createLayout(type));
            }
        }
        
        super.setup(cfg); // layout first, then children
        
        List<? extends Widget> children = getChildren();
        // The config must produce exactly one child; zero or more than one throws.
        if (children.isEmpty() || children.size() > 1) {
            // content has to be set
            throw new IllegalArgumentException("Swipe panel must have an one child that will be a content!");
        } else {
            // false because the child is already attached by the base setup, so it is only
            // recorded and the controller is built.
            setContent(children.get(0), false);
        }
        
        if (cfg.contains(CFG.ORIENTATION)) {
            // A controller exists by now, so a configured orientation reaches it.
            setOrientation(Orientation.parse(cfg.getString(CFG.ORIENTATION), Orientation.LANDSCAPE));
        }
    }
    
    public Property<Orientation> orientationProperty() {
        if (orientation == null) {
            orientation = new ObjectProperty<Orientation>(_orientation) {
                @Override
                protected void invalidate() {
                    // The field is updated before listeners are notified, and the controller is
                    // told last.
                    _orientation = getValue();
                    super.invalidate();
                    invalidateOrientation(_orientation);
                }
            };
        }
        return orientation;
    }
    
    public Orientation getOrientation() {
        return _orientation;
    }
    
    public void setOrientation(Orientation value) {
        if (orientation == null) {
            _orientation = value;
            invalidateOrientation(_orientation);
        } else {
            orientationProperty().setValue(value);
        }
    }
    
    protected void invalidateOrientation(Orientation orientation) {
        if (swipeController != null) {
            swipeController.setOrientation(orientation);
        }
    }
    
    // *****************
    // *** TOUCH API ***
    // *****************
    @Override
    protected boolean listenInteractions() {
        return isInteractiveAndVisible();
    }
    
    @Override
    public void onInteractionCustomEvent(InteractionEvent event) {
        // Every interaction callback calls the controller directly, so it must already exist.
        swipeController.onInteractionCustomEvent(event);
    }
    
    @Override
    public void onInteractionStart(InteractionEvent event) {
        swipeController.onInteractionStart(event);
    }
    
    @Override
    public void onInteractionMove(InteractionEvent event) {
        swipeController.onInteractionMove(event);
    }
    
    @Override
    public void onInteractionEnd(InteractionEvent event) {
        swipeController.onInteractionEnd(event);
    }
    
    @Override
    public void onInteractionCancel() {
        swipeController.onInteractionCancel();
    }
    
    // *****************
    // *** LAYOUT API ***
    // *****************
    
    @Override
    protected float computePrefHeight(float width) {
        return DEFAULT_PREF_SIZE;
    }
    
    @Override
    protected float computePrefWidth(float height) {
        return DEFAULT_PREF_SIZE;
    }
    
    @Override
    protected float computeMinWidth(float height) {
        return DEFAULT_MIN_SIZE;
    }
    
    @Override
    protected float computeMinHeight(float width) {
        return DEFAULT_MIN_SIZE;
    }
    
    private void setContent(Widget content, boolean checkChildren) {
        this.content = content;
        if (checkChildren) {
            List<? extends Widget> children = getChildren();
            // Setting content from code is allowed only on an empty panel; the content is then
            // added as the single child.
            if (children.size() >= 1) {
                throw new IllegalArgumentException("Swipe panel already has a content!");
            }
            addChildren(content);
        }
        // A new controller replaces any earlier one and starts with the current orientation.
        swipeController = new SwipeController(this, content, getOrientation());
    }
    
    public void setContent(Widget content) {
        setContent(content, true);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (content != null) {
            // After the base layout, the content is moved to the swipe offset the controller is
            // tracking.
            content.relocate(swipeController.getCurrentX(), swipeController.getCurrentY());
        }
    }
}
