/*
 * Builds a blank full-width view as tall as the button_height dimension, so it lines up with a
 * standard drawer row. It applies the primary child style when one is set; with no style the view
 * has no background of its own.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.R;
import com.bralevo.unified.menu.MenuItemView;
import com.bralevo.unified.utils.StyleHelper;

/**
 * Empty space of one row's height in the drawer.
 */
class PlaceHolderItemView extends MenuItemView {

    PlaceHolderItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties) {
        super(context, parent, itemStyle, properties);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View space = new View(inflater.getContext());
        int height = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.button_height);
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return space;
    }

    @Override
    protected void onViewCreated(View view) {
        // Unlike the divider, any primary child is applied here, with or without a background
        // colour.
        if (itemStyle.getPrimaryChild() != null) {
            StyleHelper.applyViewStyle(view, itemStyle.getPrimaryChild());
        }
    }

    @Override
    public void setSelected(boolean selected) {
    }
}
