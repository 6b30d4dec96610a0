/*
 * Works as both a scroll listener and a layout-change listener on the list. Each event reruns one
 * update that decides which sticky row, if any, should be pinned. attach and detach add and remove
 * these listeners, and detach also clears the pin. stickyHolder and stickyViewType together
 * describe the current pinned copy and are changed only by showSticky and clearSticky. Saved state
 * goes into the adapter's per-view-type store and into the visible row holder, so the scroll
 * position of a nested list carries over in both directions.
 */
package com.bralevo.unified.recycler.sticky;

import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.NestedRecyclerViewHolder;
import com.bralevo.unified.recycler.Section;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;

/**
 * Pins the last sticky row that scrolled past the top of the list into an overlay container above
 * the list. The pinned copy and the row in the list hand their saved state (for example a nested
 * list's scroll position) to each other when the copy appears and disappears.
 */
public class StickyHeaderHelper extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {

    private final RecyclerView recyclerView;
    private final ViewGroup stickyContainer;
    private final SectionableRecyclerAdapter adapter;

    private BaseViewHolder stickyHolder;
    /**
     * -1 means that nothing is pinned.
     */
    private int stickyViewType = -1;

    public StickyHeaderHelper(RecyclerView recyclerView, ViewGroup stickyContainer, SectionableRecyclerAdapter adapter) {
        this.recyclerView = recyclerView;
        this.stickyContainer = stickyContainer;
        this.adapter = adapter;
    }

    /**
     * Pinning only starts after this call. detach undoes it and removes any pinned copy.
     */
    public void attach() {
        recyclerView.addOnScrollListener(this);
        recyclerView.addOnLayoutChangeListener(this);
    }

    public void detach() {
        recyclerView.removeOnScrollListener(this);
        recyclerView.removeOnLayoutChangeListener(this);
        clearSticky();
    }

    /**
     * Drops the pinned copy, e.g. after the adapter's sections were replaced.
     */
    public void reset() {
        clearSticky();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        update();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        update();
    }

    private void update() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only linear layouts, including grids derived from them, are handled. Any other layout
        // manager, or an empty adapter, clears the pin.
        if (!(layoutManager instanceof LinearLayoutManager) || adapter.getItemCount() == 0) {
            clearSticky();
            return;
        }
        int firstVisible = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (firstVisible == RecyclerView.NO_POSITION) {
            clearSticky();
            return;
        }
        int stickyPosition = RecyclerView.NO_POSITION;
        // Scans back from the first visible row to the nearest sticky one. With sticky rows at 0
        // and 5 and row 8 first visible, row 5 is pinned. The min keeps the start inside the
        // adapter's range.
        for (int i = Math.min(firstVisible, adapter.getItemCount() - 1); i >= 0; i--) {
            if (adapter.isStickyItem(i)) {
                stickyPosition = i;
                break;
            }
        }
        if (stickyPosition == RecyclerView.NO_POSITION) {
            clearSticky();
            return;
        }
        // While the sticky row itself is still fully on screen it needs no pinned copy.
        View stickyRowView = layoutManager.findViewByPosition(stickyPosition);
        // A null view means the sticky row has left the screen entirely, which also needs the
        // pinned copy.
        if (stickyRowView != null && stickyRowView.getTop() >= 0) {
            clearSticky();
            return;
        }
        int viewType = adapter.getItemViewType(stickyPosition);
        // A new copy is built only when nothing is pinned or the view type changes. Otherwise the
        // existing copy stays and is not bound again.
        if (stickyHolder == null || viewType != stickyViewType) {
            showSticky(stickyPosition, viewType);
        }
    }

    @SuppressWarnings("unchecked")
    private void showSticky(int position, int viewType) {
        // Clearing first saves the previous copy's state back before the new copy is created.
        clearSticky();
        // The copy is created by the adapter and bound by its section directly, with the row's
        // index inside that section.
        BaseViewHolder holder = adapter.onCreateViewHolder(stickyContainer, viewType);
        Section section = adapter.getViewType(position);
        section.bindViewHolder(holder, position - adapter.getSectionPosition(section));
        // Restores the state saved for this view type, for example a nested list's scroll
        // position.
        Parcelable state = adapter.getRecyclerViewStateForViewType(recyclerView, viewType);
        if (state != null) {
            holder.onRestoreInstanceState(state);
        }
        stickyContainer.addView(holder.itemView);
        stickyContainer.setVisibility(View.VISIBLE);
        stickyHolder = holder;
        stickyViewType = viewType;
    }

    private void clearSticky() {
        if (stickyHolder != null) {
            // The copy's state goes to the adapter's store and, if the row is on screen, straight
            // to that row's holder, so the row continues where the copy left off.
            Parcelable state = stickyHolder.onSaveInstanceState();
            if (state != null) {
                adapter.putSectionState(stickyViewType, state);
                NestedRecyclerViewHolder rowHolder = adapter.getViewHolderForStickyView(recyclerView, stickyViewType);
                if (rowHolder != null) {
                    rowHolder.onRestoreInstanceState(state);
                }
            }
            stickyContainer.removeView(stickyHolder.itemView);
            stickyHolder = null;
            stickyViewType = -1;
        }
        // The container is hidden even when nothing was pinned, so every path that clears leaves
        // it gone.
        stickyContainer.setVisibility(View.GONE);
    }
}
