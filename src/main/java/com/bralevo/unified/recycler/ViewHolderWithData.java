package com.bralevo.unified.recycler;

import android.view.View;

/**
 * Row holder of an ArraySection; it keeps the item it was last bound to.
 */
public abstract class ViewHolderWithData<T> extends BaseViewHolder {

    private T data;

    public ViewHolderWithData(View itemView) {
        super(itemView);
    }

    public void bind(T data, int position) {
        this.data = data;
        bindItem(data, position);
    }

    /**
     * Binds again to the item already held.
     */
    @Override
    public void bind(int position) {
        bindItem(data, position);
    }

    protected abstract void bindItem(T item, int position);
}
