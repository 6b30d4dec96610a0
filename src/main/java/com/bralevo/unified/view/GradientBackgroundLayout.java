package com.bralevo.unified.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralevo.unified.R;
import com.bralevo.unified.utils.CenterCropDrawable;

/**
 * A RelativeLayout whose background comes from two resource arrays read at construction. One color
 * gives a solid fill, several give a vertical gradient placed at percentage stops, and none falls
 * back to a center-cropped drawable. inflate is private, so a subclass's own inflate does not
 * replace it, and the background is set before the subclass constructor body runs.
 */
public class GradientBackgroundLayout extends RelativeLayout{
    public GradientBackgroundLayout(Context context) {
        super(context);
        inflate();
    }

    public GradientBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public GradientBackgroundLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate();
    }

    /**
     * getColors is read again in the one-color branch; it returns the same resource array.
     */
    private void inflate() {
        int[] colors = getColors();
        float[] positions = getPositions();

        if (colors.length == 1) {
            //if only 1 colour is specified, set it as resource for solid background
            setBackgroundColor(getColors()[0]);
        } else if (colors.length > 1) {
            //if more than 1 colour is specified, create and apply gradient background
            setGradient(colors, positions);
        } else {
            // error, colour is not set
            // fill with drawable instead
            setBackground(new CenterCropDrawable(getResources().getDrawable(R.drawable.splash_screen_root_background)));
        }
    }

    /**
     * The factory is called whenever the drawable is resized, so the gradient always spans from
     * the top to the current height. LinearGradient needs positions to be as long as colors.
     */
    private void setGradient(final int[] colors, final float[] positions) {
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(
                        0, 0,
                        0, height,
                        colors,
                        positions,
                        Shader.TileMode.REPEAT);
            }
        };

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setShaderFactory(shaderFactory);
        setBackground(paintDrawable);
    }

    /**
     * Converts percentage stops to the 0..1 fractions LinearGradient expects; 25 becomes 0.25.
     */
    private float[] getPositions() {
        int[] positionsPercents = getResources().getIntArray(R.array.loading_view_bg_positions);
        float[] positions = new float[positionsPercents.length];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = positionsPercents[i] / 100.0f;
        }
        return positions;
    }

    private int[] getColors() {
        return getResources().getIntArray(R.array.loading_view_bg_colors);
    }
}
