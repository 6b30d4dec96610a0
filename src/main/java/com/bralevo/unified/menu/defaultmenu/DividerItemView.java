/*
 * Builds a full-width line view one separator dimension tall and colours it in onViewCreated. The
 * background comes from the first source that is set: the item's button image, then the primary
 * child style when it has a background colour, then the separator colour resource.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.R;
import com.bralevo.unified.menu.MenuItemView;
import com.bralevo.unified.utils.StyleHelper;

/**
 * A thin line between drawer rows, drawn from the item's image or colour when it has one.
 */
class DividerItemView extends MenuItemView {

    DividerItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties) {
        super(context, parent, itemStyle, properties);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View line = new View(inflater.getContext());
        int height = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.view_line_separator_height);
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return line;
    }

    @Override
    protected void onViewCreated(View view) {
        // A primary child without a background colour is not applied, so a style that sets only
        // other attributes still gets the default separator colour.
        if (!TextUtils.isEmpty(itemStyle.getButtonImage())) {
            StyleHelper.setBgImage(view, itemStyle.getButtonImage());
        } else if (itemStyle.getPrimaryChild() != null && itemStyle.getPrimaryChild().getBackgroundColor() != null) {
            StyleHelper.applyViewStyle(view, itemStyle.getPrimaryChild());
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.separator));
        }
    }

    /**
     * Selection has no visible effect on a divider.
     */
    @Override
    public void setSelected(boolean selected) {
    }
}
