/*
 * Stand-in for the game engine (headless, no drawing): the widget. It keeps id, group, properties,
 * visibility, size and position, layout sizes, style values and event handlers; a press and a
 * release close together make a click (ClickEvent handlers). It draws nothing.
 */
package com.bralevo.ngm.uicore.widget;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.uicore.common.Background;
import com.bralevo.ngm.uicore.common.Bias;
import com.bralevo.ngm.uicore.common.Border;
import com.bralevo.ngm.uicore.common.HitMask;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Point2D;
import com.bralevo.ngm.uicore.common.properties.Point2DProperty;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.events.interaction.HoverEvent;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.events.interaction.Pointer;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.events.manager.gestures.ClickGestureRecognizer;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.utils.Configurable;
import com.bralevo.utils.binding.properties.BooleanProperty;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Widget implements InteractionListener, Configurable<JMObject<JMNode>> {

    public interface CFG {
        String TYPE = "type";
        String ID = "id";
        String GROUP = "group";
        String VISIBLE = "visible";
        String POS = "pos";
        String SIZE = "size";
    }

    public enum StageElement {
        SCENE
    }

    /**
     * Undoes what it was returned for.
     */
    public interface Registration {
        void cancel();
    }

    private String id;
    private String groupId;
    private ParentWidget parent;
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<Class<?>, List<Handler<?>>> handlers = new HashMap<>();
    private final List<IPoint2D> points = new ArrayList<>();

    private final BooleanProperty visible = new BooleanProperty(true) {
        @Override
        protected void invalidate() {
            super.invalidate();
            onVisibleChange();
        }
    };
    private final BooleanProperty managed = new BooleanProperty(true);
    private final BooleanProperty disabled = new BooleanProperty(false);
    private final Point2DProperty size = new Point2DProperty() {
        @Override
        protected void invalidate() {
            super.invalidate();
            onResize();
        }
    };
    private final Point2DProperty prefSize = new Point2DProperty(-1, -1);
    private final IPoint2D minSize = new Point2D(-1, -1);
    private final IPoint2D maxSize = new Point2D(-1, -1);
    private float x;
    private float y;
    private Float aspectRatio;
    private boolean interactive;
    private boolean propagative = true;
    private boolean impatient;
    private boolean clipped;
    private boolean focused;
    private boolean attached;
    private Boolean snapToPixel;
    private boolean needsLayout = true;
    private float opacity = 1;
    private HitMask hitMask;
    private Background background;
    private Border border;
    private Insets padding = Insets.EMPTY;
    private Bias contentBias;
    private final RenderCache renderer = new RenderCache();

    // *** CONFIG ***

    @Override
    public void setup(JMObject<JMNode> cfg) {
        if (cfg.contains(CFG.ID)) {
            setId(cfg.getString(CFG.ID));
        }
        if (cfg.contains(CFG.GROUP)) {
            setGroupId(cfg.getString(CFG.GROUP));
        }
        if (cfg.contains(CFG.VISIBLE)) {
            setVisible(cfg.getBoolean(CFG.VISIBLE, true));
        }
        if (cfg.contains(CFG.POS)) {
            IPoint2D pos = JMM.point2D(cfg.get(CFG.POS));
            relocate(pos.x(), pos.y());
        }
        if (cfg.contains(CFG.SIZE)) {
            IPoint2D s = JMM.point2D(cfg.get(CFG.SIZE));
            setPrefSize(s.x(), s.y());
            resize(s.x(), s.y());
        }
    }

    public JMObject<JMNode> getConfig() {
        JMObject<JMNode> cfg = new JMBasicObject<>();
        cfg.put(CFG.TYPE, getClass().getSimpleName());
        if (id != null) {
            cfg.put(CFG.ID, id);
        }
        if (groupId != null) {
            cfg.put(CFG.GROUP, groupId);
        }
        cfg.put(CFG.VISIBLE, isVisible());
        cfg.put(CFG.POS, JMM.jmNode(new Point2D(x, y)));
        cfg.put(CFG.SIZE, JMM.jmNode(size));
        cfg.put("size-min", JMM.jmNode(minSize));
        cfg.put("size-max", JMM.jmNode(maxSize));
        return cfg;
    }

    public void destroy() {
        detachFromStage(StageElement.SCENE);
        if (parent != null) {
            parent.removeChildren(this);
        }
    }

    // *** IDENTITY ***

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    // *** TREE ***

    public ParentWidget getParent() {
        return parent;
    }

    void setParent(ParentWidget parent) {
        this.parent = parent;
    }

    public boolean hasParent() {
        return parent != null;
    }

    public boolean isRoot() {
        return false;
    }

    public Scene getScene() {
        return parent != null ? parent.getScene() : null;
    }

    public int getPriority() {
        return parent != null ? parent.getPriority() + 1 : 0;
    }

    protected List<Widget> getLookupCollection() {
        return Collections.emptyList();
    }

    /**
     * The first widget of this branch with the id; "@group" looks up by group.
     */
    @SuppressWarnings("unchecked")
    public <W> W lookup(String selector) {
        List<Widget> found = new ArrayList<>();
        collect(selector, found, true);
        return found.isEmpty() ? null : (W) found.get(0);
    }

    /**
     * Every widget of this branch with the id, or in the group for "@group".
     */
    @SuppressWarnings("unchecked")
    public <W> List<W> lookupAll(String selector) {
        List<Widget> found = new ArrayList<>();
        collect(selector, found, false);
        return (List<W>) found;
    }

    private boolean collect(String selector, List<Widget> found, boolean firstOnly) {
        boolean byGroup = selector.startsWith("@");
        String key = byGroup ? selector.substring(1) : selector;
        if (key.equals(byGroup ? groupId : id)) {
            found.add(this);
            if (firstOnly) {
                return true;
            }
        }
        for (Widget child : getLookupCollection()) {
            if (child != null && child.collect(selector, found, firstOnly) && firstOnly) {
                return true;
            }
        }
        return false;
    }

    // *** STATE ***

    public BooleanProperty visibleProperty() {
        return visible;
    }

    public boolean isVisible() {
        return visible.get();
    }

    /**
     * Deep: this widget and all its parents are visible.
     */
    public boolean isVisible(boolean deep) {
        return isVisible() && (!deep || parent == null || parent.isVisible(true));
    }

    public void setVisible(boolean value) {
        visible.set(value);
    }

    protected void onVisibleChange() {
    }

    public BooleanProperty managedProperty() {
        return managed;
    }

    public boolean isManaged() {
        return managed.get();
    }

    public void setManaged(boolean value) {
        managed.set(value);
    }

    public BooleanProperty disabledProperty() {
        return disabled;
    }

    public boolean isDisabled() {
        return disabled.get();
    }

    public boolean isDisabled(boolean deep) {
        return isDisabled() || (deep && parent != null && parent.isDisabled(true));
    }

    public void setDisabled(boolean value) {
        disabled.set(value);
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractiveAndVisible() {
        return isInteractive() && isVisible(true);
    }

    protected boolean listenInteractions() {
        return isInteractiveAndVisible();
    }

    protected boolean isPotentialInteractor() {
        return isInteractive();
    }

    public boolean isPropagative() {
        return propagative;
    }

    public void setPropagative(boolean propagative) {
        this.propagative = propagative;
    }

    @Override
    public boolean isImpatient() {
        return impatient;
    }

    public void setImpatient(boolean impatient) {
        this.impatient = impatient;
    }

    public HitMask getHitMask() {
        return hitMask;
    }

    public void setHitMask(HitMask hitMask) {
        this.hitMask = hitMask;
    }

    public boolean isFocused() {
        return focused;
    }

    public void requestFocus() {
        _setFocused(true);
    }

    public void _setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public boolean isClipped() {
        return clipped;
    }

    public Boolean getSnapToPixel() {
        return snapToPixel;
    }

    public void setSnapToPixel(Boolean snapToPixel) {
        this.snapToPixel = snapToPixel;
    }

    public boolean isSnapToPixel() {
        return snapToPixel != null ? snapToPixel : parent != null && parent.isSnapToPixel();
    }

    // *** STYLE ***

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Insets getPadding() {
        return padding;
    }

    public void setPadding(Insets padding) {
        this.padding = padding;
    }

    public Bias getContentBias() {
        return contentBias;
    }

    public void setContentBias(Bias contentBias) {
        this.contentBias = contentBias;
    }

    public Float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(Float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        setAspectRatio(Float.valueOf(aspectRatio));
    }

    public RenderCache getRenderer() {
        return renderer;
    }

    public void invalidateCache(RenderCache.InvalidateMode mode) {
        renderer.invalidate();
        if (mode == RenderCache.InvalidateMode.BOTTOM_UP && parent != null) {
            parent.invalidateCache(mode);
        }
    }

    // *** GEOMETRY ***

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return size.x();
    }

    public float height() {
        return size.y();
    }

    public Point2DProperty sizeProperty() {
        return size;
    }

    public Point2DProperty prefSizeProperty() {
        return prefSize;
    }

    public void relocate(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void resize(float width, float height) {
        size.set(width, height);
    }

    protected void onResize() {
    }

    public IPoint2D localToScene(float lx, float ly) {
        float sx = lx + x;
        float sy = ly + y;
        for (Widget p = parent; p != null; p = p.parent) {
            sx += p.x;
            sy += p.y;
        }
        return new Point2D(sx, sy);
    }

    public IPoint2D localToScene(IPoint2D point) {
        return localToScene(point.x(), point.y());
    }

    public void setPrefSize(float width, float height) {
        prefSize.set(width, height);
    }

    public void setPrefWidth(float width) {
        prefSize.set(width, prefSize.y());
    }

    public void setPrefHeight(float height) {
        prefSize.set(prefSize.x(), height);
    }

    public float prefWidth(float height) {
        return prefSize.x() >= 0 ? prefSize.x() : computePrefWidth(height);
    }

    public float prefHeight(float width) {
        return prefSize.y() >= 0 ? prefSize.y() : computePrefHeight(width);
    }

    public void setMinSize(float width, float height) {
        minSize.set(width, height);
    }

    public void setMinHeight(float height) {
        minSize.set(minSize.x(), height);
    }

    public void setMinWidth(float width) {
        minSize.set(width, minSize.y());
    }

    public void setMaxSize(float width, float height) {
        maxSize.set(width, height);
    }

    public void setMaxWidth(float width) {
        maxSize.set(width, maxSize.y());
    }

    public void setMaxHeight(float height) {
        maxSize.set(maxSize.x(), height);
    }

    public void setUniformSize(float width, float height) {
        setPrefSize(width, height);
        setMinSize(width, height);
        setMaxSize(width, height);
    }

    public void setUniformHeight(float height) {
        setPrefHeight(height);
        setMinHeight(height);
        setMaxHeight(height);
    }

    protected float computePrefWidth(float height) {
        return 0;
    }

    protected float computePrefHeight(float width) {
        return 0;
    }

    protected float computeMinWidth(float height) {
        return 0;
    }

    protected float computeMinHeight(float width) {
        return 0;
    }

    // *** LAYOUT AND PAINT ***

    public void requestLayout() {
        needsLayout = true;
        if (parent != null) {
            parent.requestLayout();
        }
    }

    public boolean isNeedsLayout() {
        return needsLayout;
    }

    protected void setNeedsLayout(boolean needsLayout) {
        this.needsLayout = needsLayout;
    }

    public void layout() {
        needsLayout = false;
    }

    public void forceLayout() {
        needsLayout = true;
        layout();
    }

    public void repaint(G2D g2d) {
        if (isVisible()) {
            paint(g2d);
        }
    }

    public void paint(G2D g2d) {
    }

    // *** STAGE ***

    public boolean isAttached() {
        return attached;
    }

    public void attachToStage(StageElement element) {
        attached = true;
        if (listenInteractions()) {
            Scene scene = getScene();
            if (scene != null) {
                scene.registerListener(this);
            }
        }
    }

    public void detachFromStage(StageElement element) {
        if (attached) {
            attached = false;
            Scene scene = getScene();
            if (scene != null) {
                scene.unregisterListener(this);
            }
        }
    }

    // *** EVENTS ***

    public <E> Registration addEventHandler(final Class<E> type, final Handler<? super E> handler) {
        List<Handler<?>> list = handlers.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            handlers.put(type, list);
        }
        list.add(handler);
        return new Registration() {
            @Override
            public void cancel() {
                handlers.get(type).remove(handler);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public void fireEvent(Object event) {
        List<Handler<?>> list = handlers.get(event.getClass());
        if (list != null) {
            for (Handler<?> handler : list) {
                ((Handler<Object>) handler).handle(event);
            }
        }
    }

    public Registration setOnClick(Handler<ClickEvent> handler) {
        if (handler != null) {
            setInteractive(true);
        }
        return addEventHandler(ClickEvent.class, handler);
    }

    public Registration setOnHover(Handler<HoverEvent> handler) {
        return addEventHandler(HoverEvent.class, handler);
    }

    @Override
    public void onInteractionStart(InteractionEvent event) {
        points.clear();
        points.add(event.point());
    }

    @Override
    public void onInteractionMove(InteractionEvent event) {
        points.add(event.point());
    }

    @Override
    public void onInteractionEnd(InteractionEvent event) {
        points.add(event.point());
        proceedGesture(new ArrayList<>(points));
        points.clear();
    }

    @Override
    public void onInteractionCancel() {
        points.clear();
    }

    @Override
    public void onInteractionCustomEvent(InteractionEvent event) {
    }

    public void onInteractionTrack(Pointer pointer, double time, float x, float y, boolean interactionStarted) {
    }

    /**
     * A recognized click fires the ClickEvent handlers, unless the widget is disabled.
     */
    protected void proceedGesture(List<IPoint2D> points) {
        ClickEvent click = ClickGestureRecognizer.getInstance().execute(this, points);
        if (click != null && !isDisabled(true)) {
            onClick(click);
        }
    }

    protected void onClick(ClickEvent click) {
        fireEvent(click);
    }

    // *** LOG ***

    public void warn(String message) {
        Logger.warn("[" + this + "] " + message);
    }

    public void error(String message) {
        Logger.error("[" + this + "] " + message);
    }

    public void error(String message, Throwable cause) {
        Logger.error("[" + this + "] " + message, cause);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (id != null ? " id='" + id + "'" : "");
    }
}
