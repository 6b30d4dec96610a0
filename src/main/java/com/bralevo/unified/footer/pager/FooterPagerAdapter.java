/*
 * Turns a FooterPagerModel into ViewPager pages built entirely in code, without layout files. For
 * each position, instantiateItem builds a horizontal FlexboxLayout of groups. Each group is a
 * RelativeLayout holding a centred row of image icons, with a title underneath that is sized to
 * the row. The page view is added to the container and wrapped in a ViewHolder, which
 * isViewFromObject and destroyItem use to find it again. Tapping an icon passes that icon's
 * ActionData to the optional Listener.
 */
package com.bralevo.unified.footer.pager;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.menu.ActionData;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

import java.util.Iterator;

public final class FooterPagerAdapter extends PagerAdapter {

    private static final String LOG_TAG = "FooterPagerAdapter";

    /**
     * Receives the ActionData of a tapped icon; the adapter accepts a null listener, in which case
     * taps are ignored by notifyAction.
     */
    public interface Listener {

        void onAction(ActionData actionData);
    }

    /**
     * Key object returned from instantiateItem; it holds the page view, so isViewFromObject can
     * match it by identity and destroyItem can remove exactly the view that was added.
     */
    private static class ViewHolder {

        final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    private final FooterPagerModel model;
    private final Style groupTitleStyle;
    private final Listener listener;

    /**
     * Package-private and called from FooterPagerView; groupTitleStyle and listener may be null
     * because both are checked before use.
     */
    FooterPagerAdapter(FooterPagerModel model, Style groupTitleStyle, Listener listener) {
        this.model = model;
        this.groupTitleStyle = groupTitleStyle;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One pager position per page of the model; the model's list is read live each time and is
        // not copied here.
        return model.pageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewHolder) object).view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view tree is built every time the pager asks for a position; nothing is cached or
        // reused between calls.
        View pageView = createPageView(container.getContext(), model.pageList.get(position));
        container.addView(pageView);
        return new ViewHolder(pageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((ViewHolder) object).view);
    }

    /**
     * Lays out a page's groups side by side in one non-wrapping row, each group as wide as its
     * content and as tall as the page.
     */
    private View createPageView(Context context, FooterPagerModel.Page pageModel) {
        Resources resources = context.getResources();
        FlexboxLayout pageLayout = new FlexboxLayout(context);

        int pageHorizontalPadding =
                resources.getDimensionPixelSize(R.dimen.footer_separate_config_page_horizontal_padding);
        pageLayout.setPadding(pageHorizontalPadding, 0, pageHorizontalPadding, 0);
        // 0: no wrap
        pageLayout.setFlexWrap(0);
        // Pages with at least footer_page_centered_item_count icons are centred, and smaller ones
        // are packed to the start. The count is of icons actually shown, after createGroup dropped
        // entries without an image.
        int centeredCount = resources.getInteger(R.integer.footer_page_centered_item_count);
        // 2: center, 0: flex start
        pageLayout.setJustifyContent(pageModel.getIconCount() >= centeredCount ? 2 : 0);
        for (FooterPagerModel.Group groupModel : pageModel.groupList) {
            View groupView = createGroupView(context, groupModel);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            pageLayout.addView(groupView, layoutParams);
        }

        return pageLayout;
    }

    /**
     * Builds one group: the icon row is centred in the RelativeLayout with group spacing on both
     * sides, and the title is pinned below the row through the row's id.
     */
    private View createGroupView(Context context, FooterPagerModel.Group groupModel) {
        Resources resources = context.getResources();
        RelativeLayout groupLayout = new RelativeLayout(context);

        FlexboxLayout iconLayout = new FlexboxLayout(context);
        // RelativeLayout.BELOW needs an id on the icon row, so a generated id is set here and
        // reused as the anchor for the title.
        int iconLayoutId = AndroidUtils.generateViewId();
        iconLayout.setId(iconLayoutId);
        // 0: no wrap, 2: center
        iconLayout.setFlexWrap(0);
        iconLayout.setJustifyContent(2);
        int iconWidth = resources.getDimensionPixelSize(R.dimen.footer_separate_config_pager_icon_width);
        int iconHeight = resources.getDimensionPixelSize(R.dimen.footer_separate_config_pager_icon_height);
        int iconSpacing = resources.getDimensionPixelSize(R.dimen.footer_separate_config_page_icon_spacing);

        // An explicit iterator is used so that hasNext can tell whether the current icon is the
        // last one in the group.
        Iterator<FooterPagerModel.Icon> iterator = groupModel.iconList.iterator();
        while (iterator.hasNext()) {
            FooterPagerModel.Icon icon = iterator.next();
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The image path comes from StyleHelper.resolveImageUrl applied to the icon's URL, and
            // loading into this ImageView is handed to GlideImageProvider.
            GlideImageProvider.ImageLoaderBuilder.forView(imageView)
                    .path(StyleHelper.resolveImageUrl(imageView.getContext(), icon.imageUrl))
                    .doNotTransform(true)
                    .build();
            FlexboxLayout.LayoutParams iconLayoutParams = new FlexboxLayout.LayoutParams(iconWidth, iconHeight);
            // Only icons followed by another get end spacing, so n icons take n*iconWidth +
            // (n-1)*iconSpacing, the same figure the title width uses below.
            if (iterator.hasNext()) {
                MarginLayoutParamsCompat.setMarginEnd(iconLayoutParams, iconSpacing);
            }
            // Each listener captures its own loop icon, so a tap reports that icon's ActionData
            // and not the last one in the list.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    notifyAction(icon.actionData);
                }
            });
            iconLayout.addView(imageView, iconLayoutParams);
        }
        RelativeLayout.LayoutParams iconsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int groupSpacing = resources.getDimensionPixelSize(R.dimen.footer_separate_config_page_group_spacing);
        MarginLayoutParamsCompat.setMarginStart(iconsLayoutParams, groupSpacing);
        MarginLayoutParamsCompat.setMarginEnd(iconsLayoutParams, groupSpacing);
        groupLayout.addView(iconLayout, iconsLayoutParams);

        TextView titleTextView = new AppCompatTextView(context);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setMaxLines(resources.getInteger(R.integer.footer_page_title_max_lines_count));
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setText(groupModel.title);
        // Without a style the title keeps the default TextView look.
        if (groupTitleStyle != null) {
            StyleHelper.applyLabelStyle(titleTextView, groupTitleStyle);
        }

        int iconCount = groupModel.iconList.size();
        int titleAdditionalSpace =
                resources.getDimensionPixelSize(R.dimen.footer_separate_config_page_title_additional_space);
        // The title is as wide as the icon row plus titleAdditionalSpace on each side, letting
        // text reach slightly past the icons before it is ellipsized. For example, 3 icons of 40px
        // with 8px spacing and 6px extra give 120 + 16 + 12 = 148px. The group spacing margins of
        // the icon row are not counted.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                iconWidth * iconCount + (iconCount - 1) * iconSpacing + titleAdditionalSpace * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.BELOW, iconLayoutId);
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.topMargin =
                resources.getDimensionPixelSize(R.dimen.footer_separate_config_page_title_margin_top);
        groupLayout.addView(titleTextView, titleLayoutParams);

        return groupLayout;
    }

    /**
     * Single entry point for icon taps; with no listener a tap does nothing.
     */
    private void notifyAction(ActionData actionData) {
        if (listener != null) {
            listener.onAction(actionData);
        }
    }
}
