/*
 * Draws page-indicator circles centred in the view, painting the circle at the selected index in
 * the accent colour and the others in the secondary text colour. Radius and spacing are converted
 * from dp to pixels once at construction, so measuring and drawing share the same sizes.
 * setBannersCount changes the width and asks for a new layout, while setSelected only asks for a
 * redraw.
 */
package com.bralevo.unified.view.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bralevo.unified.R;

/**
 * A row of dots, one per page, with the selected page's dot highlighted.
 */
public class BannersIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int bannersCount;
    private int selected;
    private float dotRadius;
    private float dotSpacing;
    private int dotColor;
    private int selectedDotColor;

    public BannersIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public BannersIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannersIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, for example, the radius is 6 px and the gap between neighbouring circles
        // is 16 px.
        dotRadius = 3 * density;
        dotSpacing = 8 * density;
        dotColor = ContextCompat.getColor(context, R.color.text_secondary);
        selectedDotColor = ContextCompat.getColor(context, R.color.accent);
    }

    public void setBannersCount(int bannersCount) {
        this.bannersCount = bannersCount;
        // When the count drops to the selected index or below it, the highlight moves back to the
        // first circle.
        if (selected >= bannersCount) {
            selected = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * Highlights the dot of the given page.
     */
    public void setSelected(int position) {
        // There is no range check, so an index outside the count leaves every circle
        // unhighlighted.
        selected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Diameters plus gaps plus padding: 4 circles at radius 6 and spacing 16 need 48 + 48 = 96
        // px, and max keeps a zero count from giving a negative gap.
        int width = (int) Math.ceil(bannersCount * 2 * dotRadius + Math.max(0, bannersCount - 1) * dotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bannersCount <= 0) {
            return;
        }
        float contentWidth = bannersCount * 2 * dotRadius + (bannersCount - 1) * dotSpacing;
        // Centres the row on the full view width, not the padded area, and starts at the first
        // circle's centre.
        float x = (getWidth() - contentWidth) / 2f + dotRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < bannersCount; i++) {
            paint.setColor(i == selected ? selectedDotColor : dotColor);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += 2 * dotRadius + dotSpacing;
        }
    }
}
