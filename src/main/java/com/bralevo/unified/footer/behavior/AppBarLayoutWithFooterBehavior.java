/*
 * A CoordinatorLayout behavior for scrolling content below an AppBarLayout that keeps the
 * superclass positioning and also makes the child lay itself out again each time its dependency
 * changes, while holding a sticky-view flag set from outside.
 */
package com.bralevo.unified.footer.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class AppBarLayoutWithFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private boolean hasStickyView;

    @SuppressWarnings("unused")
    public AppBarLayoutWithFooterBehavior() {
    }

    @SuppressWarnings("unused")
    public AppBarLayoutWithFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStickyViewPresent(boolean hasStickyView) {
        this.hasStickyView = hasStickyView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Assigning the child's own layout params back to it makes the view request a new layout
        // before the superclass offsets it against the dependency.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        child.setLayoutParams(params);
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
