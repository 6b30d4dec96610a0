package com.bralevo.middle.layouts;

import com.bralevo.middle.model.layouts.LayoutInfo;

/**
 * The layout of layouts.json whose configs the app loads, and the placeholder shown where a game
 * image of that layout is not loaded yet.
 */
public interface Layouts {

    /**
     * The layout saved in the settings when layouts.json still lists it, else the first layout.
     * Null before layouts.json is loaded.
     */
    LayoutInfo getCurrentLayout();

    /**
     * Name of the placeholder drawable.
     */
    String placeHolderImage();

    /**
     * Background colour behind the placeholder, or null when the layout styles are not loaded.
     */
    String placeholderBackgroundColor();
}
