package com.bralevo.unified.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty full-width row of no height; in a grid it makes the next section start on a new line.
 */
class NewLineSection extends SingleRowSection<NewLineSection.ViewHolder> {

    NewLineSection(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    static class ViewHolder extends BaseViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }
    }
}
