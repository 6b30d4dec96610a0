package com.bralevo.unified.recycler;

import android.content.Context;

/**
 * A section made of exactly one full-width row.
 */
public abstract class SingleRowSection<VH extends BaseViewHolder> extends Section<VH> {

    public SingleRowSection(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
