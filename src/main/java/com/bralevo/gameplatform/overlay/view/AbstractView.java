package com.bralevo.gameplatform.overlay.view;

import android.content.Context;
import android.view.View;

/**
 * A part of the game overlay built on an inflated layout. The overlay forwards the activity
 * lifecycle to it.
 */
public abstract class AbstractView {

    private final View layout;
    private final Context context;

    public AbstractView(View layout, Context context) {
        this.layout = layout;
        this.context = context;
    }

    public View getLayout() {
        return layout;
    }

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return layout.findViewById(id);
    }

    public void onActivityStart() {
    }

    public void onActivityStop() {
    }

    public void onActivityConfigurationChanged() {
    }

    public void onActivityDestroy() {
    }
}
