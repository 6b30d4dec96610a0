/*
 * Builds a footer whose whole layout is described by nested style config. initializeView creates a
 * vertical LinearLayout and passes the footer content to processFooterItemList, which dispatches
 * each entry by key to a builder that creates a view and adds it to the given parent. The
 * container builders for simple, flex and flex_group entries recurse into processFooterItemList
 * with their own content and a factory that makes layout params of the new parent's kind. Pager
 * entries are built by FooterPagerView with this object as listener, and image taps use the same
 * onAction path to open URLs.
 */
package com.bralevo.unified.footer.delegate;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.ActionData;
import com.bralevo.unified.commons.model.OrderedJSONObject;
import com.bralevo.unified.footer.pager.FooterPagerAdapter;
import com.bralevo.unified.footer.pager.FooterPagerView;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.utils.Utils;

import java.util.Map;

import rx.functions.Func0;

final class SeparateConfigFooterDelegate extends FooterDelegate implements FooterPagerAdapter.Listener {

    private static final String LOG_TAG = "SeparateConfigFooter";

    private final Style footerStyle;

    SeparateConfigFooterDelegate(ViewGroup container, LobbyRepository repository, Style footerStyle) {
        super(container);
        this.footerStyle = footerStyle;
    }

    @Override
    public void initializeView() {
        // Nothing is added to the container when the footer content is null or empty.
        if (isVisible()) {
            Context context = getContext();
            final LinearLayout footerLayout = new LinearLayout(context);
            footerLayout.setOrientation(LinearLayout.VERTICAL);
            footerLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.footer_height));
            StyleHelper.applyViewStyle(footerLayout, footerStyle);
            // Each top-level entry gets full-width, wrap-content LinearLayout params from this
            // factory.
            processFooterItemList(footerStyle.getFooterContent(), footerLayout, new Func0<ViewGroup.LayoutParams>() {
                @Override
                public ViewGroup.LayoutParams call() {
                    return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
            // The footer is attached only after its whole tree has been built.
            container.addView(footerLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void recycleView() {
    }

    @Override
    public boolean isVisible() {
        return footerStyle.getFooterContent() != null && !footerStyle.getFooterContent().isEmpty();
    }

    @Override
    public void onAction(final ActionData actionData) {
        // A null action is ignored; the URL is passed on as is.
        if (actionData != null) {
            Utils.openUrlWithMode(getContext(), actionData.getUrl());
        }
    }

    /**
     * Entries are handled in the map's iteration order. The factory is called once per entry, so
     * builders can change width, height or gravity on their params without touching siblings.
     */
    private void processFooterItemList(final OrderedJSONObject<Style> itemList, final ViewGroup parentContainer,
                                       final Func0<ViewGroup.LayoutParams> layoutParamsFactory) {
        for (Map.Entry<String, Style> item : itemList.entrySet()) {
            final ViewGroup.LayoutParams layoutParams = layoutParamsFactory.call();
            // Exact keys are matched first; the default branch then accepts prefixed keys, so
            // "label_top" becomes a label and "flex_group_2" a flex group. Unmatched keys are
            // logged and skipped.
            switch (item.getKey()) {
                case "footer_element:simple":
                    createSimpleContainer(item.getValue(), parentContainer, layoutParams);
                    break;
                case "footer_element:flex":
                    createFlexContainer(item.getValue(), parentContainer, layoutParams);
                    break;
                case "footer_element:pager":
                    createPagerContainer(item.getValue(), parentContainer, layoutParams);
                    break;
                case "flex_group":
                    createFlexGroup(item.getValue(), parentContainer, layoutParams);
                    break;
                case "footer_element:separator_view":
                    createSeparator(item.getValue(), parentContainer, layoutParams);
                    break;
                case "footer_element:empty_space":
                    createSpace(item.getValue(), parentContainer, layoutParams);
                    break;
                case "button":
                    createImage(item.getValue(), parentContainer, layoutParams);
                    break;
                case "label":
                    createLabel(item.getValue(), parentContainer, layoutParams);
                    break;
                default:
                    if (item.getKey().startsWith("flex_group")) {
                        createFlexGroup(item.getValue(), parentContainer, layoutParams);
                    } else if (item.getKey().startsWith("label")) {
                        createLabel(item.getValue(), parentContainer, layoutParams);
                    } else if (item.getKey().startsWith("button")) {
                        createImage(item.getValue(), parentContainer, layoutParams);
                    } else {
                        Logger.w(LOG_TAG, "Unsupported item type: " + item.getKey());
                    }
                    break;
            }
        }
    }

    /**
     * Only built when the item has content. Children are laid out in a centered horizontal row
     * with wrap-content params, and the cast assumes the content is an OrderedJSONObject,
     * otherwise it throws ClassCastException.
     */
    private void createSimpleContainer(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        if (footerItem.getContent() != null && !footerItem.getContent().isEmpty()) {
            LinearLayout simpleContainer = new LinearLayout(getContext());
            simpleContainer.setOrientation(LinearLayout.HORIZONTAL);
            simpleContainer.setGravity(Gravity.CENTER);
            if (footerItem != null) {
                StyleHelper.applyViewStyle(simpleContainer, footerItem);
            }
            processFooterItemList((OrderedJSONObject<Style>) footerItem.getContent(), simpleContainer, new Func0<ViewGroup.LayoutParams>() {
                @Override
                public ViewGroup.LayoutParams call() {
                    return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
            container.addView(simpleContainer, layoutParams);
        }
    }

    /**
     * A flex container is a flex layout with padding; a flex group (createFlexGroup) is the same
     * without it.
     */
    private void createFlexContainer(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        createFlexLayout(footerItem, container, layoutParams, true);
    }

    private void createPagerContainer(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        if (footerItem.getContent() != null && !footerItem.getContent().isEmpty()) {
            FooterPagerView pagerContainer = FooterPagerView.newInstance(getContext(), container, footerItem, this);
            // The pager's height is fixed by a dimension, overriding whatever height the parent's
            // factory gave.
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.footer_separate_config_pager_height);
            if (footerItem != null) {
                StyleHelper.applyViewStyle(pagerContainer, footerItem);
            }
            container.addView(pagerContainer, layoutParams);
        }
    }

    private void createFlexGroup(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        createFlexLayout(footerItem, container, layoutParams, false);
    }

    /**
     * Wraps a line view in a FrameLayout of fixed height. The background goes on the frame, the
     * view style on the inner line, and when the properties have image borders the line is inset
     * at start and end so the frame's background shows at both sides.
     */
    private void createSeparator(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        Context context = getContext();
        Resources res = getResources();
        FrameLayout separatorContainer = new FrameLayout(context);
        View separatorView = new View(context);
        layoutParams.height = res.getDimensionPixelSize(R.dimen.footer_separate_config_separator_height);
        FrameLayout.LayoutParams childLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (footerItem != null) {
            StyleHelper.applyViewStyle(separatorView, footerItem);
            Properties props = footerItem.getProperties();
            if (props != null) {
                StyleHelper.applyBackground(separatorContainer, props);
                if (props.hasImageBorders()) {
                    int margin = res.getDimensionPixelSize(R.dimen.footer_separate_config_separator_border_margin);
                    MarginLayoutParamsCompat.setMarginStart(childLayoutParams, margin);
                    MarginLayoutParamsCompat.setMarginEnd(childLayoutParams, margin);
                }
            }
        }
        separatorContainer.addView(separatorView, childLayoutParams);
        container.addView(separatorContainer, layoutParams);
    }

    /**
     * Adds a blank view of fixed height as vertical space; its width stays as the parent's factory
     * set it.
     */
    private void createSpace(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        Context context = getContext();
        Resources res = getResources();
        View separatorView = new View(context);
        layoutParams.height = res.getDimensionPixelSize(R.dimen.footer_separate_config_space_height);
        if (footerItem != null) {
            StyleHelper.applyViewStyle(separatorView, footerItem);
        }
        container.addView(separatorView, layoutParams);
    }

    /**
     * Fixed width and height override the parent's factory values; the image is loaded
     * untransformed and centered inside those bounds.
     */
    private void createImage(final Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        Context context = getContext();
        Resources res = getResources();
        layoutParams.width = res.getDimensionPixelSize(R.dimen.footer_separate_config_image_width);
        layoutParams.height = res.getDimensionPixelSize(R.dimen.footer_separate_config_image_height);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        GlideImageProvider.ImageLoaderBuilder.forView(imageView)
                .path(StyleHelper.resolveImageUrl(imageView.getContext(), footerItem.getButtonImage()))
                .doNotTransform(true).build();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action data is read at click time and passed to onAction, which ignores null.
                onAction(footerItem.getActionData());
            }
        });
        container.addView(imageView, layoutParams);
    }

    private void createLabel(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        TextView textView = new AppCompatTextView(container.getContext());
        if (footerItem != null) {
            StyleHelper.applyLabelStyle(textView, footerItem);
        }
        // The LOBBY_FOOTER_TEXT marker gets year substitution; any other text is used as a
        // localization key and the result is rendered as HTML.
        if ("LOBBY_FOOTER_TEXT".equals(footerItem.getText())) {
            setFooterText(textView);
        } else {
            textView.setText(AndroidUtils.fromHtml(I18N.get(footerItem.getText())));
        }
        container.addView(textView, layoutParams);
    }

    /**
     * Builds a wrapping, centered FlexboxLayout, optionally padded, and fills it through the
     * recursive item walk. Each child gets start and end margins equal to spacing, so two
     * neighbours sit twice the spacing apart, for example 4px spacing gives an 8px gap.
     */
    private void createFlexLayout(Style footerItem, ViewGroup container, ViewGroup.LayoutParams layoutParams, boolean hasPadding) {
        if (footerItem.getContent() != null && !footerItem.getContent().isEmpty()) {
            Resources res = getResources();
            final FlexboxLayout flexContainer = new FlexboxLayout(getContext());
            flexContainer.setFlexWrap(FlexWrap.WRAP);
            flexContainer.setFlexDirection(FlexDirection.ROW);
            flexContainer.setJustifyContent(JustifyContent.CENTER);
            if (hasPadding) {
                int padding = res.getDimensionPixelSize(R.dimen.footer_separate_config_flex_padding);
                flexContainer.setPadding(padding, padding, padding, padding);
            }
            // Gravity is only set when the parent is a LinearLayout, because other params types
            // have no such field.
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
            }
            if (footerItem != null) {
                StyleHelper.applyViewStyle(flexContainer, footerItem);
            }
            final int spacing = res.getDimensionPixelSize(R.dimen.footer_separate_config_flex_spacing);
            processFooterItemList((OrderedJSONObject<Style>) footerItem.getContent(), flexContainer, new Func0<ViewGroup.LayoutParams>() {
                @Override
                public ViewGroup.LayoutParams call() {
                    FlexboxLayout.LayoutParams childlayoutParams = new FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    MarginLayoutParamsCompat.setMarginStart(childlayoutParams, spacing);
                    MarginLayoutParamsCompat.setMarginEnd(childlayoutParams, spacing);
                    return childlayoutParams;
                }
            });
            container.addView(flexContainer, layoutParams);
        }
    }
}
