/*
 * Wraps another Drawable so it is drawn scaled to cover this drawable's bounds, centered, with the
 * overflow clipped away. setBounds works out and stores the wrapped drawable's enlarged bounds,
 * draw clips the canvas to this drawable's own bounds, and alpha, color filter and opacity all
 * pass straight through to the wrapped drawable.
 */
package com.bralevo.unified.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * {@link Drawable} which scales the source to cover its bounds, keeping it centered,
 * and clips whatever lies outside the bounds.
 */
public final class CenterCropDrawable extends Drawable {

    private final Drawable source;

    public CenterCropDrawable(Drawable source) {
        this.source = source;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Size of the wrapped drawable; when it has no intrinsic width or height (zero or
        // negative), the right or bottom coordinate is used in its place.
        final RectF source = new RectF(0, 0,
                (this.source.getIntrinsicWidth() > 0) ? this.source.getIntrinsicWidth() : right,
                (this.source.getIntrinsicHeight() > 0) ? this.source.getIntrinsicHeight() : bottom);
        final RectF dest = new RectF(left, top, right, bottom);

        Matrix matrix = new Matrix();
        // CENTER fits the bounds inside the source rectangle, so inverting that mapping scales the
        // source up to cover the bounds instead; with bounds 200x100 and a 100x100 source the
        // scale is 0.5 and the offset is 25 on y.
        matrix.setRectToRect(dest, source, Matrix.ScaleToFit.CENTER);

        Matrix inverse = new Matrix();
        matrix.invert(inverse);

        // The inverse turns the source rectangle into (0,-50,200,150) for that example,
        // overflowing the bounds by 50 pixels above and below.
        inverse.mapRect(source);

        this.source.setBounds(Math.round(source.left),
                Math.round(source.top),
                Math.round(source.right),
                Math.round(source.bottom));

        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Hides the parts of the wrapped drawable that extend past this drawable's bounds.
        canvas.clipRect(getBounds());
        source.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int i) {
        source.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        source.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return source.getOpacity();
    }
}
