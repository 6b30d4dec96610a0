/*
 * A view that draws a rounded dimmed background across its whole area and a flat progress bar
 * along its bottom edge. The bar's length follows the 0-100 progress. Each constructor sets the
 * same default paints and bar height. applyStyle can replace the bar color and corner radius, and
 * setProgress clamps the value and redraws.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;

/**
 * This class represents small progress view which is dimmed on background (for showing above other UI) and shows
 * a progress value from 0 to 100 as a bar along its bottom edge
 */
class DimmedProgressView extends View {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = DimmedProgressView.class.getSimpleName();

    /**
     * Always kept within 0..100 by setProgress.
     */
    private int progress = 0;
    private float cornerRadius = 0.0f;
    private Paint paintBackground = new Paint(0);
    private Paint paintProgress = new Paint(0);
    /**
     * Created once on the first draw from the size at that moment, then reused on later draws.
     */
    private RectF rectBackground;
    private RectF rectProgress;
    /**
     * Pixel height of the bottom bar, read from a dimension resource.
     */
    private int progressHeight = 0;

    public DimmedProgressView(Context context) {
        super(context);
        paintBackground.setColor(Color.parseColor("#AA000000"));
        paintProgress.setColor(Color.parseColor("#FFFFFF"));
        progressHeight = (int) getResources().getDimension(R.dimen.phone_6dp_h);
    }

    public DimmedProgressView(Context context, AttributeSet attr) {
        super(context, attr);
        paintBackground.setColor(Color.parseColor("#AA000000"));
        paintProgress.setColor(Color.parseColor("#FFFFFF"));
        progressHeight = (int) getResources().getDimension(R.dimen.phone_6dp_h);
    }

    public DimmedProgressView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        paintBackground.setColor(Color.parseColor("#AA000000"));
        paintProgress.setColor(Color.parseColor("#FFFFFF"));
        progressHeight = (int) getResources().getDimension(R.dimen.phone_6dp_h);
    }

    /**
     * A null style keeps the defaults. The style's corner radius is in dp and is converted to
     * pixels. Invalidate is not called, so the change shows on the next draw.
     */
    public void applyStyle(Style style) {
        if (style != null) {
            paintProgress.setColor(Color.parseColor(style.getProgressColor()));
            cornerRadius = AndroidUtils.dpToPixels(getContext(), style.getViewCornerRadius());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectBackground == null) {
            rectBackground = new RectF(0, 0, getWidth(), getHeight());
        }
        canvas.drawRoundRect(rectBackground, cornerRadius, cornerRadius, paintBackground);

        // The right edge is width minus width*(100-progress)/100, which equals width*progress/100.
        // For example, a width of 200 at progress 25 gives 200 - 150 = 50.
        rectProgress = new RectF(0, getHeight() - progressHeight, (getWidth() - (((getWidth() * (100 - progress)))/100.0f)), getHeight());
        canvas.drawRect(rectProgress, paintProgress);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values below 0 become 0 and values above 100 become 100; for example, 130 is stored as 100.
     */
    public void setProgress(int progress){
        if (progress < 0){
            progress = 0;
        }
        this.progress = (progress > 100)? 100 : progress;
        invalidate();
    }
}
