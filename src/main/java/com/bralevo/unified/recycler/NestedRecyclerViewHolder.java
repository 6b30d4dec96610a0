/*
 * Holder whose saved state is the layout manager state of a nested RecyclerView, so the inner
 * list's state can be saved and restored per section.
 */
package com.bralevo.unified.recycler;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class NestedRecyclerViewHolder extends BaseViewHolder {

    public NestedRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Requires the nested RecyclerView to have a layout manager set.
        return getNestedRecyclerView().getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Skipped for null, which is what the base class returns when no state exists.
        if (state != null) {
            getNestedRecyclerView().getLayoutManager().onRestoreInstanceState(state);
        }
    }

    protected abstract RecyclerView getNestedRecyclerView();
}
