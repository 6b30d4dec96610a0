package com.bralevo.unified.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adjusts a row's view right after the adapter has bound it.
 */
public abstract class ItemLayouter<LM extends RecyclerView.LayoutManager> {

    protected final LM layoutManager;

    public ItemLayouter(LM layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void layoutItem(Section section, View itemView, int absolutePosition, int sectionPosition);
}
