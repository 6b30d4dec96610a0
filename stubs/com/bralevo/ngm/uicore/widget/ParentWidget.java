/*
 * Stand-in for the game engine (headless, no drawing): a widget with children and a layout.
 * Layout places nothing by itself: it gives each managed child with no size its preferred size.
 */
package com.bralevo.ngm.uicore.widget;

import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.widget.layouts.Layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParentWidget extends Widget {

    private final List<Widget> children = new ArrayList<>();
    private Layout layout;

    public List<Widget> getChildren() {
        return children;
    }

    public void addChildren(Widget... widgets) {
        addChildren(children.size(), widgets);
    }

    public void addChildren(Iterable<? extends Widget> widgets) {
        addChildren(children.size(), widgets);
    }

    public void addChildren(int index, Widget... widgets) {
        addChildren(index, Arrays.asList(widgets));
    }

    public void addChildren(int index, Iterable<? extends Widget> widgets) {
        List<Widget> list = new ArrayList<>();
        for (Widget widget : widgets) {
            list.add(widget);
        }
        for (Widget widget : list) {
            if (widget.getParent() != null && widget.getParent() != this) {
                widget.getParent().removeChildren(widget);
            }
            children.remove(widget);
            widget.setParent(this);
        }
        children.addAll(Math.min(index, children.size()), list);
        if (isAttached()) {
            for (Widget widget : list) {
                widget.attachToStage(StageElement.SCENE);
            }
        }
        requestLayout();
    }

    public void removeChildren(Widget... widgets) {
        for (Widget widget : widgets) {
            if (children.remove(widget)) {
                widget.detachFromStage(StageElement.SCENE);
                widget.setParent(null);
            }
        }
        requestLayout();
    }

    public void removeChildren() {
        removeChildren(children.toArray(new Widget[children.size()]));
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    public <T extends Layout> T getLayout() {
        return (T) layout;
    }

    @Override
    protected List<Widget> getLookupCollection() {
        return children;
    }

    /**
     * Only a widget without a parent lays itself out as a root.
     */
    protected boolean layoutRoot() {
        return !hasParent();
    }

    @Override
    public void layout() {
        if (isNeedsLayout()) {
            layoutChildren();
            super.layout();
            for (Widget child : new ArrayList<>(children)) {
                child.layout();
            }
        }
    }

    @Override
    public void forceLayout() {
        setNeedsLayout(true);
        for (Widget child : new ArrayList<>(children)) {
            child.forceLayout();
        }
        layout();
    }

    protected void layoutChildren() {
        if (layout != null) {
            layout.layout(this);
        } else {
            for (Widget child : children) {
                if (child.isManaged() && child.width() == 0 && child.height() == 0) {
                    child.resize(child.prefWidth(-1), child.prefHeight(-1));
                }
            }
        }
    }

    @Override
    public void repaint(G2D g2d) {
        if (isVisible()) {
            paint(g2d);
            for (Widget child : new ArrayList<>(children)) {
                child.repaint(g2d);
            }
        }
    }

    @Override
    public void attachToStage(StageElement element) {
        super.attachToStage(element);
        for (Widget child : new ArrayList<>(children)) {
            child.attachToStage(element);
        }
    }

    @Override
    public void detachFromStage(StageElement element) {
        super.detachFromStage(element);
        for (Widget child : new ArrayList<>(children)) {
            child.detachFromStage(element);
        }
    }

    @Override
    public void invalidateCache(RenderCache.InvalidateMode mode) {
        super.invalidateCache(mode);
        if (mode == RenderCache.InvalidateMode.TOP_DOWN) {
            for (Widget child : children) {
                child.invalidateCache(mode);
            }
        }
    }
}
