package com.bralevo.unified.recycler;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A section with one row per item of a list. Every change refreshes the adapters showing it.
 */
public abstract class ArraySection<T, VH extends ViewHolderWithData<T>> extends Section<VH> {

    private final List<T> items = new ArrayList<>();

    public ArraySection(Context context) {
        super(context);
    }

    public ArraySection(Context context, Collection<? extends T> items) {
        super(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Replaces the items; a null list empties the section.
     */
    public void setData(Collection<? extends T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void bindViewHolder(VH viewHolder, int position) {
        viewHolder.bind(items.get(position), position);
    }
}
