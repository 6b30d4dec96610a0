/*
 * Base class and factory for lobby footer delegates: create finds the repository through the
 * view's activity and application, falls back to the common footer style, and picks a subclass
 * from the style's type. Subclasses build their views in initializeView and use the helpers here
 * to make image, separator and label views with FlexboxLayout params. setFooterText fills the
 * localized footer text, replacing a year placeholder either from the device calendar or from a
 * year delivered asynchronously by the SntpClientWrapper each delegate creates in its constructor.
 */
package com.bralevo.unified.footer.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.SntpClientWrapper;
import com.bralevo.unified.commons.localization.I18N;

import java.util.Calendar;
import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * Delegates the initialization and state management of lobby footer to one of
 * associated sub-classes
 */
public abstract class FooterDelegate {

    /**
     * The system year placeholder is checked first, so text holding both placeholders only gets
     * this one replaced.
     */
    private static final String SYSTEM_YEAR_PLACEHOLDER = "[system_time_year]";
    private static final String EXTERNAL_SERVICE_YEAR_PLACEHOLDER = "[sntp_year]";

    protected final ViewGroup container;

    private final SntpClientWrapper sntpClientWrapper;

    /**
     * Returns null when the container has no activity or when neither the given style nor the
     * common styles supply a footer. An empty or null type maps to "footer_default", and every
     * type other than "footer_separate_config" goes to DefaultFooterDelegate with that type passed
     * along.
     */
    public static FooterDelegate create(ViewGroup container, Style footerStyle) {
        Activity activity = AndroidUtils.getViewActivity(container);
        if (activity != null) {
            // The cast requires the application to be a LobbyApplication; any other class throws
            // ClassCastException.
            LobbyApplication application = (LobbyApplication) activity.getApplication();
            LobbyRepository repository = application.getMiddleLayer().getLobbyRepository();
            if (footerStyle == null) {
                footerStyle = repository.getCommonStyles().getFooter();
            }
            if (footerStyle != null) {
                String footerType = footerStyle.getType();
                if (TextUtils.isEmpty(footerType)) {
                    footerType = "footer_default";
                }
                switch (footerType) {
                    case "footer_separate_config":
                        return new SeparateConfigFooterDelegate(container, repository, footerStyle);
                    default:
                        return new DefaultFooterDelegate(container, repository, footerType, footerStyle);
                }
            }
        }
        return null;
    }

    /**
     * Package-private, so new delegates can only be made through create or by subclasses in this
     * package.
     */
    FooterDelegate(ViewGroup container) {
        this.container = container;
        this.sntpClientWrapper = new SntpClientWrapper();
    }

    protected Context getContext() {
        return container.getContext();
    }

    protected Resources getResources() {
        return container.getResources();
    }

    abstract public void initializeView();

    abstract public void recycleView();

    abstract public boolean isVisible();

    /**
     * Adjusting view bounds keeps the image's aspect ratio within the fixed icon height set by
     * createImageViewLayoutParams.
     */
    ImageView createFooterImageView(int margin) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(createImageViewLayoutParams(margin));
        return imageView;
    }

    /**
     * The logo uses wrap-content params with no bounds adjustment, so it keeps its natural size.
     */
    ImageView createFooterImageViewLogo(int margin) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(createImageViewLayoutParamsLogo(margin));
        return imageView;
    }

    /**
     * A full-width line of fixed height with equal margins above and below.
     */
    View createSeparatorView() {
        View separatorView = new View(getContext());
        int height = getResources().getDimensionPixelSize(R.dimen.view_line_separator_height);
        int margin = getResources().getDimensionPixelOffset(R.dimen.footer_separator_margin);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setMargins(0, margin, 0, margin);
        separatorView.setLayoutParams(params);
        return separatorView;
    }

    TextView createFooterTextView(int margin) {
        TextView textView = new TextView(getContext());
        textView.setIncludeFontPadding(false);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The minimum height is three times the margin, for example 8px gives 24px.
        textView.setMinHeight(margin * 3);
        params.setMargins(0, margin, 0, margin);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Takes the localized LOBBY_FOOTER_TEXT and sets it as HTML in one of three ways: system year
     * replaced right away, SNTP year replaced when it arrives, or the text unchanged.
     */
    void setFooterText(final TextView textView) {
        String footerTextString = I18N.get("LOBBY_FOOTER_TEXT");

        if (footerTextString.contains(SYSTEM_YEAR_PLACEHOLDER)) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Pattern.quote is needed because the brackets in the placeholder are regex
            // metacharacters; the replacement is only the year's digits, so it holds no group
            // references.
            String systemTimeYearFooterText = footerTextString.replaceAll(Pattern.quote(SYSTEM_YEAR_PLACEHOLDER),
                    String.valueOf(year));
            textView.setText(AndroidUtils.fromHtml(systemTimeYearFooterText));
        } else if (footerTextString.contains(EXTERNAL_SERVICE_YEAR_PLACEHOLDER)) {
            final String footerTextTemplate = footerTextString;
            // The text is set only when the year is emitted, so the view stays empty until then;
            // the template is copied into a final local for the callback.
            sntpClientWrapper.getYearSingle().subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer year) {
                    String sntpServiceFooterText = footerTextTemplate.replaceAll(
                            Pattern.quote(EXTERNAL_SERVICE_YEAR_PLACEHOLDER),
                            String.valueOf(year));
                    textView.setText(AndroidUtils.fromHtml(sntpServiceFooterText));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The view stays empty when the SNTP year cannot be obtained.
                }
            });
        } else {
            textView.setText(AndroidUtils.fromHtml(footerTextString));
        }
    }

    protected FlexboxLayout.LayoutParams createImageViewLayoutParams(int margin) {
        // The dimension is truncated to whole pixels, and a zero height falls back to wrap
        // content; only the end-side right margin is set.
        int height = (int) getResources().getDimension(R.dimen.footer_icons_height);
        if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height);
        params.setMargins(0, 0, margin, 0);
        return params;
    }

    /**
     * Same right margin as normal icons but no fixed height, so the logo is not scaled to the icon
     * size.
     */
    protected FlexboxLayout.LayoutParams createImageViewLayoutParamsLogo(int margin) {
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, margin, 0);
        return params;
    }

}
