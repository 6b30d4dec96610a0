/*
 * Fans one layout call out to a list of child layouters, so several layouters can act on the same
 * item view in turn.
 */
package com.bralevo.unified.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

public class CompositeItemLayouter extends ItemLayouter<RecyclerView.LayoutManager> {

    private final List<ItemLayouter> itemLayouterList = new LinkedList<ItemLayouter>();

    public CompositeItemLayouter() {
        // Passes no layout manager to the parent; the composite only delegates to its children.
        super(null);
    }

    @Override
    public void layoutItem(Section section, View itemView, int absolutePosition, int sectionPosition) {
        // Runs each child in insertion order; with no children added nothing happens.
        for(ItemLayouter itemLayouter : itemLayouterList) {
            itemLayouter.layoutItem(section, itemView, absolutePosition, sectionPosition);
        }
    }

    public void add(ItemLayouter<?> itemLayouter) {
        itemLayouterList.add(itemLayouter);
    }

    /**
     * Removes only the first equal entry, so a layouter added twice stays once.
     */
    public void remove(ItemLayouter<?> itemLayouter) {
        itemLayouterList.remove(itemLayouter);
    }
}
