/*
 * Base holder for adapter items: binds by adapter position, can react to window attach and detach,
 * and can save and restore a Parcelable state.
 */
package com.bralevo.unified.recycler;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);

    public void onViewAttachedToWindow() {}
    public void onViewDetachedFromWindow() {}

    /**
     * Returning null means no state; the adapter stores whatever is returned under the holder's
     * view type.
     */
    public Parcelable onSaveInstanceState() { return null; }
    public void onRestoreInstanceState(Parcelable state) {}
}
