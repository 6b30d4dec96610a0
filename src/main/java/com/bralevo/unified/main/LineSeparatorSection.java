/*
 * Draws a thin full-width separator row with the default separator colour and, if the section was
 * given a style, applies that style when the row is bound.
 */
package com.bralevo.unified.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.utils.StyleHelper;

/**
 * A thin full-width line between sections, coloured by its style when there is one.
 */
public class LineSeparatorSection extends SingleRowSection<LineSeparatorSection.ViewHolder> {

    /**
     * May be null; the separator then keeps the colour set in createViewHolder.
     */
    private final Style style;

    public LineSeparatorSection(Context context, Style style) {
        super(context);
        this.style = style;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // The view is built in code with no layout file: full width, a height from a dimension
        // resource, and the same item-spacing margin on all four sides.
        View line = new View(parent.getContext());
        int height = parent.getResources().getDimensionPixelSize(R.dimen.view_line_separator_height);
        int margin = parent.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(margin, margin, margin, margin);
        line.setLayoutParams(params);
        // This is the default colour; bind may replace it by applying the style.
        line.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.separator));
        return new ViewHolder(line);
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
            // With a null style, bind changes nothing, so the row keeps the default look.
            if (style != null) {
                StyleHelper.applyViewStyle(itemView, style);
            }
        }
    }
}
