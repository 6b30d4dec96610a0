package com.bralevo.unified.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.bralevo.unified.commons.AndroidUtils;

/**
 * Draws a horizontal stacked bar of colored sections inside a rounded clip. Each section's width
 * is its share of total, scaled by its interpolator applied to openPosition, so animating
 * openPosition from 0 to 1 opens the sections left to right. The clip path is built once after the
 * first layout from cornerRadius. Only setSections and setOpenPosition trigger a redraw.
 */
public class MultipleProgressView extends View {

    private static final AccelerateDecelerateInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();

    private long total;
    private float openPosition;
    private long[] sections = new long[0];
    private int[] colors;
    /**
     * Interpolator per section index; setSections fills any missing index with the shared default.
     */
    private SparseArray<Interpolator> interpolators = new SparseArray<>();
    private Paint paint = new Paint();
    /**
     * Drawn under the sections by onDraw instead of being set as the view background.
     */
    private int backgroundColor;
    private float alphaCustom =  1.0f;

    private int cornerRadius;

    /**
     * The rounded clip outline, filled once by the layout listener and clipped on every draw.
     */
    Path path = new Path();


    public MultipleProgressView(Context context) {
        super(context);
        init();
    }

    public MultipleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultipleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener removes itself, so the path reflects only the first layout's size.
     * setCornerRadius must be called before that layout to take effect.
     */
    private void init(){
      getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int w = getWidth();
                int h = getHeight();
                path.addRoundRect(new RectF(0, 0, w, h), AndroidUtils.dpToPx(getContext(), cornerRadius), AndroidUtils.dpToPx(getContext(), cornerRadius), Path.Direction.CW);
            }
        });
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Existing interpolators, including ones set earlier with setInterpolator, are kept; only
     * indices that have none get the default.
     */
    public void setSections(long... sections) {
        this.sections = sections;
        for (int i = 0; i < sections.length; i++) {
            if (interpolators.get(i) == null){
                interpolators.put(i, DEFAULT_INTERPOLATOR);
            }
        }
        invalidate();
    }

    /**
     * Must hold at least as many entries as sections, because onDraw reads colors[i] for each
     * section.
     */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setOpenPosition(float openPosition) {
        this.openPosition = openPosition;
        invalidate();
    }

    public float getOpenPosition() {
        return openPosition;
    }

    public void setInterpolator(int section, Interpolator interpolator) {
        interpolators.put(section, interpolator);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public  void setAlphaCustom(float alphaCustom){
        this.alphaCustom = alphaCustom;
    }

    public float getAlphaCustom(){
        return alphaCustom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.clipPath(path);
        super.onDraw(canvas);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        float prevSectionEnd = 0;

        for (int i=0; i<sections.length; i++){
            final long section = sections[i];
            final int color = colors[i];
            // With width 300, total 100 and sections 20 and 30, the full widths are 60 and 90 px.
            // At openPosition 1, where the default interpolator returns 1, the bar ends at 150 px.
            final float sectionWidth = getWidth() * section / ((float)total);
            final float openWidth = sectionWidth * interpolators.get(i).getInterpolation(openPosition);
            paint.setColor(color);
            // Alpha is set after the color, so each section's own alpha is replaced by
            // alphaCustom; for example, 0.5 gives 127.
            paint.setAlpha((int) (255 * alphaCustom));
            canvas.drawRect(prevSectionEnd, 0, prevSectionEnd + openWidth, getHeight(), paint);
            // Each section starts where the previous one ends, so the sections never overlap.
            prevSectionEnd += openWidth;
        }
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
