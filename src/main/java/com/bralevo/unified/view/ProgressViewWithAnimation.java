/*
 * Stacks a progress view that fills this layout with a centred square ImageView, whose picture
 * comes from the style's animation image URL. init creates the children only while the layout is
 * visible. The constructors and setVisibility both call init, so a layout that starts hidden
 * builds its children when first shown. Progress and style are kept in fields and forwarded once
 * the children exist.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

public class ProgressViewWithAnimation extends RelativeLayout {

    private static final String LOG_TAG = "ProgressViewWithAnimation";

    private ImageView animationView;

    private boolean isInitialized = false;

    private DimmedProgressView progressView;

    /** The progress. */
    private int progress = 0;

    private Style style;

    private Paint paint = new Paint(0);

    public ProgressViewWithAnimation(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.dimmed_gameitem_progress_color));
        init();
    }

    public ProgressViewWithAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.dimmed_gameitem_progress_color));
        init();
    }

    public ProgressViewWithAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(getResources().getColor(R.color.dimmed_gameitem_progress_color));
        init();
    }

    /**
     * Before init has run, the style is only kept; init applies it to both children later.
     */
    public void applyStyle(Style style) {
        this.style = style;
        if (isInitialized) {
            progressView.applyStyle(style);
            updateAnimationController();
        }
    }

    private void init() {
        // The isInitialized check makes later visibility changes do nothing after the first build.
        if (getVisibility() == VISIBLE && !isInitialized) {
            animationView = new ImageView(getContext());
            LayoutParams animationViewLayoutParams = new LayoutParams((int) getResources().getDimension(R.dimen.phone_42dp_h), (int) getResources().getDimension(R.dimen.phone_42dp_h));
            animationViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            animationView.setLayoutParams(animationViewLayoutParams);

            // Skipped when init runs from a constructor, since style is still null then.
            if (style != null) {
                updateAnimationController();
            }

            LayoutParams progressViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            progressView = new DimmedProgressView(getContext());
            progressView.setLayoutParams(progressViewLayoutParams);

            // Added after the progress view so the image is drawn on top of it.
            addView(progressView);
            addView(animationView);

            isInitialized = true;
            // Forwards values that were set before the children existed.
            progressView.setProgress(progress);
            progressView.applyStyle(style);
        }
    }

    /**
     * Needs style and animationView to be non-null. The resolved image URL is parsed into a Uri
     * and loaded into the image view.
     */
    private void updateAnimationController() {
        GlideImageProvider imageProvider = new GlideImageProvider();
        imageProvider.setImageURI(animationView, Uri.parse(StyleHelper.resolveImageUrlNoDpi(style.getProgressAnimationUmageUrl())));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Set the progress.
     *
     * @param progress The progress between 0 and 100.
     */
    public void setProgress(int progress) {
        // Stored without clamping and forwarded only once the children exist.
        this.progress = progress;
        if (isInitialized) {
            progressView.setProgress(progress);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        init();
    }
}
