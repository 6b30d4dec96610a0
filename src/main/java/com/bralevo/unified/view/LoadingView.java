/*
 * A loading screen that adds a layout with a progress view, a text and an optional logo on top of
 * the background set by GradientBackgroundLayout. The logo shows only when the styleable flag is
 * true. The single-argument constructor never reads attributes, so the logo stays hidden.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralevo.unified.R;

public class LoadingView extends GradientBackgroundLayout {
    private TextView textView;
    private ProgressView progressView;
    private View logo;
    private boolean withLogo;

    public LoadingView(Context context) {
        super(context);
        inflate();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0 so the attributes are read in one place.
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView, defStyle, 0);

        // index 0 of the LoadingView styleable: whether the logo is shown
        withLogo = typedArray.getBoolean(0,false);
        typedArray.recycle();

        // Runs after withLogo is read, so the logo visibility uses the attribute value.
        inflate();
    }

    /**
     * Attaches the layout as children of this view; setText, hideText and update then use the text
     * and progress views found here.
     */
    private void inflate(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
        progressView = view.findViewById(R.id.progress_view);
        textView = view.findViewById(R.id.loading_view_text);
        logo = view.findViewById(R.id.loading_screen_logo);

        if(logo != null){
            logo.setVisibility(withLogo ? View.VISIBLE : View.GONE);
        }
    }

    public void setText(String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    /**
     * Rebuilds the children from the layout, for example to pick up changed resources. Only the
     * progress view's indeterminate flag carries over to the new views.
     */
    public void update() {
        boolean isIndeterminate = progressView.isIndeterminate();
        removeAllViews();
        inflate();
        progressView.setIndeterminate(isIndeterminate);
    }

    public void hideText(){
        textView.setVisibility(GONE);
    }

    public ProgressView getProgressView() {
        return progressView;
    }
}
