package com.bralevo.unified.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * While enabled, bound rows stay invisible so that UnifiedItemAnimator can reveal them with its
 * enter animation. Disabled, rows are shown as soon as they are bound.
 */
public class InvisibleItemLayouter extends ItemLayouter<RecyclerView.LayoutManager> {

    private boolean enabled;

    public InvisibleItemLayouter() {
        super(null);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void layoutItem(Section section, View itemView, int absolutePosition, int sectionPosition) {
        itemView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }
}
