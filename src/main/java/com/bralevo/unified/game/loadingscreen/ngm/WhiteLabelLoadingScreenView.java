/*
 * Inflates a loading screen for a game and styles it from a lobby Style: a background chosen by
 * orientation, a logo banner, a progress view and a footer brand watermark that can be hidden.
 * newInstance inflates the layout. onFinishInflate then finds the child views and sets top margins
 * by orientation. After that the watermark flag and the style are applied. On a configuration
 * change the style and margins are applied again. The progress, visibility and hide calls from
 * IGameLoadingScreenView act on the progress view or on this layout. The other interface methods
 * do nothing.
 */
package com.bralevo.unified.game.loadingscreen.ngm;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.game.IGameLoadingScreenView;
import com.bralevo.unified.utils.CenterCropDrawable;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.ProgressView;

public class WhiteLabelLoadingScreenView extends RelativeLayout implements IGameLoadingScreenView {

    private static final String TAG = WhiteLabelLoadingScreenView.class.getSimpleName();
    /**
     * Keys used to look up the sub-styles for the background, logo and footer brand in the
     * supplied Style.
     */
    private static final String STYLE_BACKGROUND = "view:background";
    private static final String STYLE_LOGO = "imageview:logo";
    private static final String STYLE_FOOTER_BRAND = "footer_brand";

    private Style style;
    private Style backgroundStyle;
    private ProgressView progressView;
    private ImageView banner;
    private View footerBrand;
    /**
     * Defaults to true and is set by newInstance only after inflation. onAttachedToWindow reads
     * it.
     */
    private boolean isShowWatermark = true;
    private float scaleFactor = 1.0f;
    private View centeredView;

    public WhiteLabelLoadingScreenView(Context context) {
        super(context);
    }

    public WhiteLabelLoadingScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WhiteLabelLoadingScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflation calls onFinishInflate before this method continues, so banner and progressView
     * already exist when applyStyle uses them. A null style leaves the layout's own background in
     * place.
     */
    public static WhiteLabelLoadingScreenView newInstance(
            Context context, ViewGroup container, Style style, boolean isShowWatermark) {
        WhiteLabelLoadingScreenView view = (WhiteLabelLoadingScreenView) LayoutInflater.from(context)
                .inflate(R.layout.loading_screen_layout_white_label, container, false);
        view.isShowWatermark = isShowWatermark;
        if (style != null) {
            view.applyStyle(style);
        }
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressView = (ProgressView) findViewById(R.id.gameLoadingProgressView);
        centeredView = findViewById(R.id.centered_view);
        // Fixes the progress circle background to black, whatever style is applied later.
        progressView.setCircleBackgroundColor(getResources().getColor(android.R.color.black));
        banner = (ImageView) findViewById(R.id.bannerImageView);
        footerBrand = findViewById(R.id.iv_footer_brand);

        // Sets the first top margins from the current configuration. onConfigurationChangedPublic
        // updates them later.
        applyOrientation(getResources().getConfiguration());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag is checked here and not in onFinishInflate, because newInstance assigns it only
        // after inflation has finished.
        if (!isShowWatermark) {
            hideWatermark();
        }
    }

    @Override
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    @Override
    public void setIndeterminate(boolean isIndeterminate) {
        progressView.setIndeterminate(isIndeterminate);
    }

    @Override
    public void show() {
        Logger.d(TAG, "show");
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        Logger.d(TAG, "hide");
        this.setVisibility(View.GONE);
    }

    @Override
    public void hide(boolean withAnimation) {
        // Runs a 300 ms fade from full to zero alpha with an accelerating curve. Without animation
        // the view is simply set to GONE.
        if (withAnimation) {
            Animation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setStartOffset(0);
            alphaAnimation.setDuration(300);
            this.setAnimation(alphaAnimation);
            alphaAnimation.start();
        }
        this.setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * This layout shows no game code, license, name or icon, and it does nothing on resume or
     * pause.
     */
    @Override
    public void setGame(String gameCode) {
    }

    @Override
    public void setGameLicenseIcon(int iconResourceId) {
    }

    @Override
    public void setLicenseText(String licenseText) {
    }

    @Override
    public void setGameName(CharSequence title) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onConfigurationChangedPublic(Configuration newConfig) {
        // Running the style again picks the background image that matches the new orientation.
        if (style != null) {
            applyStyle(style);
        }
        applyOrientation(newConfig);
    }

    private void applyStyle(Style style) {
        this.style = style;
        backgroundStyle = style.getContentStyle(STYLE_BACKGROUND);
        if (backgroundStyle != null) {
            // Clears the background set by the layout or by an earlier call before the style's
            // background is applied.
            setBackground(null);
            // A landscape image is used only in landscape. Otherwise a portrait image is used,
            // even in landscape. If neither image exists, the plain view style is applied. For
            // example, in landscape with only a portrait image, the portrait image is shown.
            if (AndroidUtils.isLandscape(getContext()) && backgroundStyle.getBackgroundImageLandscape() != null) {
                StyleHelper.setBgImage(this, backgroundStyle.getBackgroundImageLandscape());
            } else if (backgroundStyle.getBackgroundImagePortrait() != null) {
                StyleHelper.setBgImage(this, backgroundStyle.getBackgroundImagePortrait());
            } else {
                StyleHelper.applyViewStyle(this, backgroundStyle);
            }
        } else {
            // With no background sub-style, the default splash drawable is drawn center-cropped.
            setBackground(new CenterCropDrawable(getResources()
                    .getDrawable(R.drawable.splash_screen_root_background)));
        }

        Style logoStyle = style.getContentStyle(STYLE_LOGO);
        if (logoStyle != null) {
            StyleHelper.applyImageStyle(banner, logoStyle);
        }
        // Looks up the progress view's sub-style under this literal key. If it is missing, the
        // progress view keeps its layout look.
        Style progressStyle = style.getContentStyle("progress:progress_");
        if (progressStyle != null) {
            progressView.applyStyle(progressStyle);
        }

        // The footer brand is optional in the layout. The cast assumes it is an ImageView whenever
        // it is present.
        if (footerBrand != null) {
            Style footerBrandStyle = style.getContentStyle(STYLE_FOOTER_BRAND);
            if (footerBrandStyle != null) {
                StyleHelper.applyImageStyle((ImageView) footerBrand, footerBrandStyle);
            }
        }
    }

    @Override
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        // The base dimension is scaled and cut to an int, and the same value is used for the
        // height to keep the view square. For example, 33 px at 1.5 gives 49.5, which becomes 49.
        lp.width = (int) (getResources().getDimensionPixelOffset(R.dimen.loading_screen_white_label_progress_size) * scaleFactor);
        lp.height = lp.width;
        progressView.setLayoutParams(lp);
    }

    private void applyOrientation(Configuration newConfig) {

        // Landscape uses the smaller top margin resource and any other orientation uses the larger
        // one. The same margin goes on both the progress view and the centered view, and
        // requestLayout applies it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
            p.setMargins(0, AndroidUtils.getResourceDimensionById(getContext(), R.dimen.phone_48dp_h), 0, 0);
            progressView.requestLayout();

            ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) centeredView.getLayoutParams();
            p2.setMargins(0, AndroidUtils.getResourceDimensionById(getContext(), R.dimen.phone_48dp_h), 0, 0);
            centeredView.requestLayout();
        } else {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
            p.setMargins(0, AndroidUtils.getResourceDimensionById(getContext(), R.dimen.phone_105dp_h), 0, 0);
            progressView.requestLayout();

            ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) centeredView.getLayoutParams();
            p2.setMargins(0, AndroidUtils.getResourceDimensionById(getContext(), R.dimen.phone_105dp_h), 0, 0);
            centeredView.requestLayout();
        }
    }

    /**
     * Does nothing when the layout has no footer brand view.
     */
    private void hideWatermark() {
        if (footerBrand != null) footerBrand.setVisibility(GONE);
    }
}
