/*
 * Picks the active layout from layouts.json, read through Repository, and the layout name saved in
 * Settings. It also gives the placeholder drawable name and a placeholder background colour taken
 * from the navigation bar style. Every call reads the repository again and nothing is cached.
 */
package com.bralevo.middle.layouts;

import android.text.TextUtils;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.layouts.LayoutInfo;
import com.bralevo.middle.model.layouts.LayoutsConfig;
import com.bralevo.middle.settings.Settings;

import java.util.List;

public class LayoutsImpl implements Layouts {

    private static final String PLACEHOLDER_IMAGE = "placeholder_logo";
    private static final String NAVIGATION_STYLE = "navigation_bar:navigation";

    private final Settings settings;
    private final Repository repository;

    public LayoutsImpl(Settings settings, Repository repository) {
        this.settings = settings;
        this.repository = repository;
    }

    @Override
    public LayoutInfo getCurrentLayout() {
        LayoutsConfig layoutsConfig = repository.getLayoutsConfig();
        if (layoutsConfig == null) {
            return null;
        }
        String savedLayout = settings.getCurrentLayout();
        if (!TextUtils.isEmpty(savedLayout)) {
            // The saved name is a key of the layouts map. A name that layouts.json no longer lists
            // falls through to the first layout instead of failing.
            LayoutInfo layoutInfo = layoutsConfig.getLayoutsMap().get(savedLayout);
            if (layoutInfo != null) {
                return layoutInfo;
            }
        }
        List<LayoutInfo> layouts = layoutsConfig.getLayouts();
        // A config whose layouts list is missing or empty gives null, the same as a config that is
        // not loaded.
        if (layouts == null || layouts.isEmpty()) {
            return null;
        }
        return layouts.get(0);
    }

    @Override
    public String placeHolderImage() {
        return PLACEHOLDER_IMAGE;
    }

    @Override
    public String placeholderBackgroundColor() {
        LobbyStyles styles = repository.getStyles();
        // Reuses the background colour of the navigation bar style. Missing styles, a missing
        // style entry or missing properties each give null.
        Style navigationStyle = styles != null ? styles.get(NAVIGATION_STYLE) : null;
        if (navigationStyle == null || navigationStyle.getProperties() == null) {
            return null;
        }
        return navigationStyle.getProperties().getBackgroundColor();
    }
}
