package com.bralevo.unified.footer;

import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the footer, the last row of the list, at the bottom of the screen when the rows above it
 * do not fill the screen: the footer row gets the free space as its top offset.
 */
public class FooterItemDecoration extends RecyclerView.ItemDecoration {

    private final AppBarLayout appBarLayout;
    private final boolean insideFooterCoordinator;

    public FooterItemDecoration(AppBarLayout appBarLayout) {
        this(appBarLayout, false);
    }

    /**
     * @param insideFooterCoordinator true when the list sits under the app bar in a
     *                                FooterCoordinatorLayout; the app bar's scroll range is then
     *                                not visible space
     */
    public FooterItemDecoration(AppBarLayout appBarLayout, boolean insideFooterCoordinator) {
        this.appBarLayout = appBarLayout;
        this.insideFooterCoordinator = insideFooterCoordinator;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || itemCount == 0 || position != itemCount - 1) {
            return;
        }
        // Only when the first row is laid out is the whole content known to be on screen.
        boolean firstRowShown = position == 0;
        int contentBottom = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition == RecyclerView.NO_POSITION || childPosition >= position) {
                continue;
            }
            if (childPosition == 0) {
                firstRowShown = true;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            contentBottom = Math.max(contentBottom, child.getBottom() + params.bottomMargin);
        }
        if (!firstRowShown) {
            return;
        }
        int available = parent.getHeight() - parent.getPaddingBottom();
        if (insideFooterCoordinator && appBarLayout != null) {
            available -= appBarLayout.getTotalScrollRange();
        }
        int footerHeight = measureHeight(view, parent);
        int freeSpace = available - contentBottom - footerHeight;
        if (freeSpace > 0) {
            outRect.top = freeSpace;
        }
    }

    private int measureHeight(View view, RecyclerView parent) {
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY), heightSpec);
        return view.getMeasuredHeight();
    }
}
