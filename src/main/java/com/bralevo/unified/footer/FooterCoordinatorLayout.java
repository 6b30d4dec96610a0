package com.bralevo.unified.footer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Coordinator of screens whose scrolling content ends with the lobby footer. While the dependant
 * child (the list or scroll view on screen) has nothing to scroll, the app bar stays expanded and
 * cannot be dragged away, so a short page never leaves a gap under a collapsed header.
 */
public class FooterCoordinatorLayout extends CoordinatorLayout {

    private AppBarLayout dependency;
    private View dependantChildView;
    private boolean contentScrollable = true;

    private final AppBarLayout.Behavior.DragCallback dragCallback = new AppBarLayout.Behavior.DragCallback() {
        @Override
        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
            return contentScrollable;
        }
    };

    public FooterCoordinatorLayout(Context context) {
        super(context);
    }

    public FooterCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDependency(AppBarLayout dependency) {
        this.dependency = dependency;
        requestLayout();
    }

    /**
     * Screens that switch between a list and an empty view point this at the one shown.
     */
    public void setDependantChildView(View dependantChildView) {
        this.dependantChildView = dependantChildView;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateDependencyState();
    }

    private void updateDependencyState() {
        if (dependency == null || dependantChildView == null) {
            return;
        }
        contentScrollable = dependantChildView.getVisibility() == VISIBLE
                && (dependantChildView.canScrollVertically(1) || dependantChildView.canScrollVertically(-1));
        LayoutParams params = (LayoutParams) dependency.getLayoutParams();
        if (params.getBehavior() instanceof AppBarLayout.Behavior) {
            ((AppBarLayout.Behavior) params.getBehavior()).setDragCallback(dragCallback);
        }
        if (!contentScrollable && dependency.getTop() < 0) {
            dependency.setExpanded(true, false);
        }
    }
}
