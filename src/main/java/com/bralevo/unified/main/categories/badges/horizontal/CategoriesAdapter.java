/*
 * RecyclerView adapter for a horizontal row of category buttons. Each button has a name, an
 * optional icon from the style's category images and a background taken from a gradient style or
 * from colors that cycle through buttonColors. onCreateViewHolder stretches items so the row fills
 * the screen width when the item count matches a count chosen for the screen size and orientation.
 * Clicking an item passes its category to the listener.
 */
package com.bralevo.unified.main.categories.badges.horizontal;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private final List<Category> categories;
    private final Style itemStyle;
    private final List<Integer> buttonColors;
    private final OnCategoryClickListener listener;

    public CategoriesAdapter(List<Category> categories, Style itemStyle, List<Integer> buttonColors, OnCategoryClickListener listener) {
        this.categories = categories;
        this.itemStyle = itemStyle;
        this.buttonColors = buttonColors;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_category_item_layout_7, parent, false);

        // The width depends only on the total count, so every item gets the same width.
        int itemsCount = categories.size();
        // The cast assumes the list was inflated with an Activity context.
        if (fitItemsToWidth((Activity) view.getContext(), itemsCount)) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // Example: screen width 1080, left and right margins 8 each, 4 items: (1080 - 16 * 4)
            // / 4 = 254; integer division drops any remainder.
            layoutParams.width = (AndroidUtils.getScreenWidth() - (layoutParams.leftMargin + layoutParams.rightMargin) * itemsCount) / itemsCount;
            view.setLayoutParams(layoutParams);
        }

        return new ViewHolder(view);
    }

    /**
     * Counts that fit: smallest width of 720 or more takes 4 or 5; 600 or more takes 4 in
     * landscape and 3 or 4 in portrait; smaller screens take 3 or 4 in landscape and 2 in
     * portrait. Other counts keep the layout's own width, so the row can scroll.
     */
    private boolean fitItemsToWidth(Activity context, int itemsCount) {
        boolean result;
        if (AndroidUtils.getSmallestWidth(context) >= 720) {
            result = itemsCount == 4 || itemsCount == 5;

        } else if (AndroidUtils.getSmallestWidth(context) >= 600) {
            if (AndroidUtils.isLandscape(context)) {
                result = itemsCount == 4;
            } else {
                result = itemsCount == 3 || itemsCount == 4;
            }
        } else {
            if (AndroidUtils.isLandscape(context)) {
                result = itemsCount == 3 || itemsCount == 4;
            } else {
                result = itemsCount == 2;
            }
        }
        return result;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Resources resources = holder.itemView.getResources();
        final Category category = categories.get(position);

        StyleHelper.applyViewStyle(holder.itemView, itemStyle);

        holder.title.setText(category.getName());
        StyleHelper.applyLabelStyle(holder.title, itemStyle.getContentStyle("button:category"));

        // Icons are loaded only when category images are configured; getCategoryIconPosition
        // cycles through them by position.
        if (itemStyle.getProperties().getCategoryImages() != null) {
            GlideImageProvider.ImageLoaderBuilder.forView(holder.icon)
                    .path(StyleHelper.resolveImageUrl(holder.icon.getContext(), itemStyle.getProperties()
                            .getCategoryImages().getOrderedContent().get(getCategoryIconPosition(position))))
                    .doNotTransform(true)
                    .build();
        }

        // A gradient style takes precedence over buttonColors; with neither, the background set by
        // applyViewStyle stays.
        if (itemStyle.getProperties().getGradientStyle() != null) {
            // apply gradient to style
            Style gradientStyle = new Style(itemStyle);
            gradientStyle.setGradientStyle(itemStyle.getProperties().getGradientStyle());
            StateListDrawable gradientDrawable = StyleHelper.createGradientDrawable(holder.itemView.getContext(),
                    gradientStyle, false);
            holder.itemView.setBackground(gradientDrawable);
        } else if (buttonColors.size() > 0) {
            // Colors cycle by position: with 3 colors, position 4 uses 4 % 3 = 1, the second
            // color.
            Integer buttonColor = buttonColors.get(position % buttonColors.size());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Style coloredStyle = new Style(itemStyle);
                // For an opaque color such as 0xFF112233, toHexString gives "ff112233", so the
                // style gets "#ff112233".
                coloredStyle.setBackgroundColor("#" + Integer.toHexString(buttonColor));
                StyleHelper.setButtonBackgroundColor(holder.itemView, coloredStyle, true);
            } else {
                Drawable backgroundDrawable = resources.getDrawable(R.drawable.categories_table_item_background_white);
                Drawable backgroundDrawablePressed = resources.getDrawable(R.drawable.categories_table_item_background_white);
                String buttonBorderColor = itemStyle.getContentStyle("button:category").getBorderColor();
                // With a border color, the tint blends with OVERLAY and both states get a 1dp
                // border; without one, MULTIPLY tints with no border. The pressed state always
                // uses a darker color.
                if (buttonBorderColor != null) {
                    backgroundDrawable.setColorFilter(buttonColor, PorterDuff.Mode.OVERLAY);
                    backgroundDrawablePressed.setColorFilter(StyleHelper.createDarkerColor(buttonColor), PorterDuff.Mode.OVERLAY);
                    StyleHelper.setViewBorderColor(backgroundDrawable, holder.itemView.getContext(), R.dimen.phone_1dp_h,
                            buttonBorderColor);
                    StyleHelper.setViewBorderColor(backgroundDrawablePressed, holder.itemView.getContext(), R.dimen.phone_1dp_h,
                            buttonBorderColor);
                } else {
                    backgroundDrawable.setColorFilter(buttonColor, PorterDuff.Mode.MULTIPLY);
                    backgroundDrawablePressed.setColorFilter(StyleHelper.createDarkerColor(buttonColor), PorterDuff.Mode.MULTIPLY);
                }

                StateListDrawable drawable = new StateListDrawable();
                // StateListDrawable uses the first state that matches, so the pressed drawable is
                // added before the normal one.
                drawable.addState(StyleHelper.pressedState, backgroundDrawablePressed);
                drawable.addState(StyleHelper.normalState, backgroundDrawable);
                holder.itemView.setBackground(drawable);
            }
        }

        // The listener captures this position's category, and each rebind replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCategoryClicked(category);
            }
        });
    }

    private int getCategoryIconPosition(int position) {
        // Wraps the position around the number of category images, so icons repeat when there are
        // more categories than images.
        return position % itemStyle.getProperties().getCategoryImages().size();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final ImageView icon;

        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.categoryTitle);
            icon = itemView.findViewById(R.id.categoryIcon);
        }
    }
}
