/*
 * Builds a category card that shows the category name and up to three game icons fanned out in an
 * overlapping row. newInstance inflates one of two layouts depending on whether the style hides
 * the title, and onFinishInflate looks up the title and icon container. update rebuilds the icons
 * for a category and its game list, and onMeasure then sizes and offsets whatever children the
 * container holds.
 */
package com.bralevo.unified.main.categories.gameicons;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public class CategoryItemView extends LinearLayout {

    /**
     * Fraction of the container width that each icon takes; the remaining 0.36 is split into the
     * horizontal steps that fan the icons out.
     */
    private float iconWidthPercent = 0.64f;
    private ViewGroup imagesContainer;
    private TextView title;
    private final int MAX_ICONS = 3;
    private int iconCornerRadius;

    public CategoryItemView(Context context) {
        super(context);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static CategoryItemView newInstance(Context context, ViewGroup parent, Style itemStyle) {
        // A missing properties object counts as showing the title; the no-title layout may lack
        // categoryTitle, which is why update checks title for null.
        boolean noTitle = itemStyle.getProperties() != null && itemStyle.getProperties().isHideGameTitle();
        return (CategoryItemView) LayoutInflater.from(context)
                .inflate(noTitle ? R.layout.view_category_item_type2_no_title : R.layout.view_category_item_type2,
                        parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconCornerRadius = getResources().getDimensionPixelOffset(R.dimen.phone_3dp_w);
        title = (TextView) findViewById(R.id.categoryTitle);
        imagesContainer = (ViewGroup) findViewById(R.id.imagesContainer);
    }

    public void update(Category category, List<LobbyGameInfo> gamesToShow, Style style, boolean loginState) {
        StyleHelper.applyViewStyle(this, style);
        if (style.getProperties() != null && style.getProperties().isNoElevation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setElevation(0);
        }
        // Old icons are dropped first, so each call leaves exactly MAX_ICONS children instead of
        // adding to them.
        imagesContainer.removeAllViews();

        if (title != null) {
            title.setText(category.getName());
            StyleHelper.applyLabelStyle(title, style.getContentStyle("label:category_title"));
        }

        boolean imageBorders = style.getProperties() != null && style.getProperties().hasImageBorders();
        final int margin = (imageBorders) ? getResources().getDimensionPixelOffset(R.dimen.game_view_icon_padding) : 0;

        // The cast assumes the container's direct parent is this LinearLayout; with image borders
        // off the margin is zero, which also clears a margin set by an earlier call.
        LinearLayout.LayoutParams marginParams = (LayoutParams) imagesContainer.getLayoutParams();
        marginParams.setMargins(margin, margin, margin, margin);

        // Icons are added in reverse, so child 0 holds game index 2 and the last child holds game
        // index 0. The first game is therefore added last, drawn on top and placed furthest left
        // by onMeasure. A slot with no matching game still gets an empty ImageView.
        for (int i = MAX_ICONS - 1; i >= 0; i--) {
            ImageView imageView = new ImageView(getContext());
            int leftRadius = (i == 0) ? iconCornerRadius : 0;
            int rightRadius = (i == MAX_ICONS - 1) ? iconCornerRadius : 0;
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int shadowElevation =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, metrics);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setElevation(shadowElevation);
            }

            imagesContainer.addView(imageView);

            if (gamesToShow.size() > i) {
                LobbyGameInfo gameInfo = gamesToShow.get(i);
                // The icon variant depends on the login state passed in.
                new GlideImageProvider().setImageURI(imageView, gameInfo.getIcons().getIcon15x10(loginState));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass only provides the container's measured width, which the icon widths and
        // offsets are derived from.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int containerWidth = imagesContainer.getMeasuredWidth();
        float iconWidth = containerWidth * iconWidthPercent;
        int iconsCount = imagesContainer.getChildCount();
        // Offsets grow by triangular numbers: with three icons marginsSum is 1+2 = 3, so the free
        // space splits into three equal steps. With no children this is zero, but the loop below
        // then does not run.
        int marginsSum = arithmeticalProgression(1, iconsCount - 1);
        float rightFreeSpace = containerWidth - iconWidth;

        float margin = rightFreeSpace / marginsSum;

        for (int i = 0; i < iconsCount; i++) {
            View child = imagesContainer.getChildAt(i);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams((int) (iconWidth), FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.width = (int) (iconWidth);
            }

            // For a 1000px container: iconWidth 640, free space 360, step 120. Child 0 gets
            // leftMargin 360, child 1 gets 240 and child 2 gets 0, so the last child sits flush
            // left.
            float rightMargin = margin * arithmeticalProgression(0, i);
            layoutParams.leftMargin = (int) (containerWidth - iconWidth - rightMargin);

            child.setLayoutParams(layoutParams);

        }

        // Measure again so the widths and margins set above take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sum of the consecutive integers first..last, e.g. (1,2) gives 3 and (0,2) gives 3; an empty
     * range such as (0,-1) gives 0.
     */
    private static int arithmeticalProgression(int first, int last) {
        return (((first + last)) * (last - first + 1)) / 2;
    }
}
