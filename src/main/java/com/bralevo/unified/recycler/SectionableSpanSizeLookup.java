/*
 * Maps a grid position to the section that owns it and lets that section choose how many columns
 * the row takes. The answer is always between 1 and the layout manager's span count.
 */
package com.bralevo.unified.recycler;

import android.support.v7.widget.GridLayoutManager;

/**
 * Lets each section of the adapter decide how many grid columns its rows take.
 */
public class SectionableSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final SectionableRecyclerAdapter adapter;
    private final GridLayoutManager layoutManager;

    public SectionableSpanSizeLookup(SectionableRecyclerAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getSpanSize(int position) {
        int spanCount = layoutManager.getSpanCount();
        // Positions outside the adapter take a full row.
        if (position < 0 || position >= adapter.getItemCount()) {
            return spanCount;
        }
        Section section = adapter.getViewType(position);
        // Subtracting the section's offset gives the section its own row index.
        int sectionPosition = position - adapter.getSectionPosition(section);
        // Clamps the section's answer: with 3 columns, an answer of 5 becomes 3 and an answer of 0
        // becomes 1.
        return Math.max(1, Math.min(spanCount, section.getSpanSize(sectionPosition, spanCount)));
    }
}
