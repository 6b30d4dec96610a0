/*
 * Draws one tab inside a TabLayout and listens for that tab's selection events. It shows selection
 * in one of two ways, chosen in applyStyle. If the tab style defines a selected colour or
 * gradient, a state-aware background is used and setSelected is toggled. Otherwise the children
 * are faded to half alpha when unselected and made fully opaque when selected. A tab whose item
 * has sub-tabs shows an arrow; reselecting the tab animates the arrow between up and down and
 * records the new direction. The view's tag must hold its model item before the view is attached.
 */
package com.bralevo.unified.gameadvisor.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.gameadvisor.GameAdvisorModel;
import com.bralevo.unified.utils.StyleHelper;

public class GameAdvisorTabView extends LinearLayout implements TabLayout.OnTabSelectedListener {

    private static final String STYLE_TAB = "game_advisor_tab";
    private static final String STYLE_TAB_ARROW = "game_advisor_tab_arrow";
    private static final String STYLE_TAB_ACTIVE_ARROW = "game_advisor_tab_active_arrow";
    private static final float ALPHA_SELECTED = 1.0f;
    private static final float ALPHA_UNSELECTED = 0.5f;
    /**
     * A rotation of 360 draws the same as 0, so each animation between the two constants turns the
     * arrow by half a turn.
     */
    private static final float DIRECTION_DOWN = 360f;
    private static final float DIRECTION_UP = 180f;

    private ImageView arrowView;
    private TextView textView;
    private boolean hasSelectedState;
    private boolean isArrowDirectionUp;
    private Style style;

    public GameAdvisorTabView(Context context) {
        super(context);
    }

    public GameAdvisorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAdvisorTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowView = (ImageView) findViewById(R.id.arrow_imageview);
        textView = (TextView) findViewById(android.R.id.text1);
        // Every tab starts dimmed, and the fade mode stays in use until applyStyle finds selected
        // styling.
        hasSelectedState = false;
        setAlphaToChildren(ALPHA_UNSELECTED);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getTag must already hold a GameAdvisorModel.Item when the view is attached; a missing
        // tag or one of another type makes this line or the next check fail.
        GameAdvisorModel.Item item = (GameAdvisorModel.Item) getTag();
        // Item type 1 is a tab with sub tabs
        if (item.getItemType() == 1) {
            GameAdvisorModel.TabsItem tabsItem = (GameAdvisorModel.TabsItem) item;
            // On attach, the arrow is set without animation so that it matches whether the tab
            // already has an active sub-item. This keeps isArrowDirectionUp and the drawn rotation
            // in step.
            if (tabsItem.getActiveSubItem() != null) {
                isArrowDirectionUp = true;
                arrowView.setRotation(DIRECTION_UP);
            } else {
                isArrowDirectionUp = false;
                arrowView.setRotation(DIRECTION_DOWN);
            }
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // style stays null until applyStyle is called, so before that the arrow keeps its current
        // look.
        if (style != null) {
            StyleHelper.applyButtonStyle(arrowView, style.getContentStyle(STYLE_TAB_ACTIVE_ARROW));
        }
        // This branch follows the mode chosen in applyStyle; in the background mode the alpha has
        // already been fixed at 1.
        if (hasSelectedState) {
            setSelected(true);
        } else {
            setAlphaToChildren(ALPHA_SELECTED);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (style != null) {
            StyleHelper.applyButtonStyle(arrowView, style.getContentStyle(STYLE_TAB_ARROW));
        }
        if (hasSelectedState) {
            setSelected(false);
        } else {
            setAlphaToChildren(ALPHA_UNSELECTED);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (isArrowDirectionUp)
            animateArrowDown();
        else
            animateArrowUp();
    }

    public void applyStyle(Style style) {
        this.style = style;
        StyleHelper.applyButtonStyle(arrowView, style.getContentStyle(STYLE_TAB_ARROW));

        Style tabStyle = style.getContentStyle(STYLE_TAB);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // colours in the style must be valid colour strings.
        if (tabStyle != null) {
            String fontColorHighlighted = tabStyle.getButtonFontColorHighlighted();
            // With no highlighted colour the text keeps a single colour. Otherwise the selected
            // state comes first in the list, because a ColorStateList uses the first state set
            // that matches.
            if (TextUtils.isEmpty(fontColorHighlighted)) {
                textView.setTextColor(Color.parseColor(tabStyle.getTextColor()));
            } else {
                textView.setTextColor(new ColorStateList(
                        new int[][]{StyleHelper.selectedState, StyleHelper.normalState},
                        new int[]{Color.parseColor(fontColorHighlighted),
                                Color.parseColor(tabStyle.getTextColor())}));
            }
            textView.setAllCaps(tabStyle.isTextAllCaps());

            // Either a selected colour or a selected gradient turns on the background mode. The
            // children are then kept fully opaque, and the drawable alone shows selection.
            // Otherwise the plain background colour is set and alpha shows selection.
            hasSelectedState = tabStyle.getButtonSelectedColor() != null || tabStyle.getGradientStyleSelected() != null;
            if (hasSelectedState) {
                setAlphaToChildren(ALPHA_SELECTED);
                setBackground(StyleHelper.createButtonBackgroundDrawable(getContext(), tabStyle, true, true, true, true));
            } else {
                StyleHelper.setViewBackground(this, Color.parseColor(tabStyle.getBackgroundColor()));
            }
        }
    }

    /**
     * The flag changes as soon as the animation starts, so a quick second reselect reverses toward
     * the other target.
     */
    private void animateArrowUp() {
        arrowView.animate().rotation(DIRECTION_UP).start();
        isArrowDirectionUp = true;
    }

    private void animateArrowDown() {
        arrowView.animate().rotation(DIRECTION_DOWN).start();
        isArrowDirectionUp = false;
    }

    /**
     * Only direct children are faded; the fade reaches their descendants only through those
     * children's alpha.
     */
    private void setAlphaToChildren(float alpha) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }
}
