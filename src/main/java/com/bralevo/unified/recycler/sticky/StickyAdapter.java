package com.bralevo.unified.recycler.sticky;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter whose sticky rows StickyHeaderHelper keeps pinned at the top of the list. The pinned
 * copy and the row in the list share one saved state per view type, so a nested list keeps its
 * scroll position between the two.
 */
public abstract class StickyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract boolean isStickyItem(int position);

    public abstract Parcelable getSectionState(int viewType);

    public abstract void putSectionState(int viewType, Parcelable state);
}
