/*
 * Top-level pane of a scene. It defaults to an anchor layout, sets its min and max size to
 * negative infinity, and starts visible only when its scene is active. After that, visibility
 * follows stage binding. Every cache invalidation also asks the stage to repaint. In config
 * handling, a layout type can be picked on input, and type, position and size keys are removed
 * from the output.
 */
package com.bralevo.ngm.uicore.widget.parents;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.ngm.uicore.widget.RenderCache;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.layouts.Layout;

public final class RootPanel
    extends Pane {
    
    private final Scene scene;
    
    @SuppressWarnings("LeakingThisInConstructor")
    public RootPanel(Scene scene) {
        this.scene = scene;
        setLayout(new AnchorLayout());
        setMinSize(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        setMaxSize(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // A null scene leaves the panel hidden.
        setVisible(scene != null && scene.isActive());
    }
    
    @Override
    public void invalidateCache(RenderCache.InvalidateMode mode) {
        super.invalidateCache(mode);
        Stage.requestPaint();
    }
    
    @Override
    public Scene getScene() {
        return scene;
    }
    
    @Override
    public boolean isSnapToPixel() {
        Boolean snap = getSnapToPixel();
        // Pixel snapping defaults to on when no explicit value is set.
        return snap == null ? true : snap;
    }
    
    @Override
    public boolean isRoot() {
        return true;
    }
    
    @Override
    public int getPriority() {
        int priority;
        if (hasParent()) {
            priority = super.getPriority();
        } else {
            Scene scene = getScene();
            int idx = Stage.indexOf(scene);
            // A root without a parent is ordered by its scene's stage index, moved into the upper
            // 16 bits: index 2 gives 131072, and index 0 or below gives 0.
            priority = idx <= 0 ? 0 : idx << 16;
        }
        return priority;
    }
    
    @Override
    public void setup(JMObject<JMNode> cfg) {
        if (cfg.isObject("layout")) {
            // Only the layout type is read here; the rest of the config goes to the base setup.
            String type = ((JMObject) cfg.get("layout")).getString("type");
            if (type != null) {
                setLayout(Widgets.createLayout(type));
            }
        }
        
        // visibility follows the stage binding, not the config
        cfg.remove("visible");
        
        super.setup(cfg);
    }
    
    @Override
    public JMObject<JMNode> getConfig() {
        JMObject<JMNode> cfg = super.getConfig();
        
        // Type, position and size entries are left out of the saved config.
        cfg.remove("type");
        cfg.remove("pos");
        cfg.remove("size");
        cfg.remove("size-min");
        cfg.remove("size-max");
        
        return cfg;
    }
    
    @Override
    public void setLayout(Layout layout) {
        super.setLayout(layout);
    }
    
    @Override
    public <T extends Layout> T getLayout() {
        return super.getLayout();
    }
    
    public void fitToSize(float width, float height) {
        // Order matters here: the uniform size is set first, then the panel is resized, then it is
        // laid out at the new size.
        setUniformSize(width, height);
        resize(width, height);
        layout();
    }
    
    public void onStageBinding(boolean bind) {
        setVisible(bind);
        if (bind) {
            // Binding shows the panel, invalidates its whole cache top-down and attaches it as the
            // scene element; unbinding hides and detaches it.
            invalidateCache(RenderCache.InvalidateMode.TOP_DOWN);
            attachToStage(Widget.StageElement.SCENE);
        } else {
            detachFromStage(Widget.StageElement.SCENE);
        }
    }
}
