package com.bralevo.unified.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

/**
 * Bar under the header of the category screen with a search button, shown when the header itself
 * has none.
 */
public class CategoryControlsView extends LinearLayout {

    private static final String STYLE_CONTROLS = "view:category_controls";
    private static final String STYLE_SEARCH_BUTTON = "button:search";
    private static final String STYLE_SEARCH_LABEL = "label:search";

    public interface Listener {
        void searchButtonClicked();
    }

    private View searchBar;
    private ImageView searchIcon;
    private TextView searchLabel;
    private Listener listener;

    public CategoryControlsView(Context context) {
        super(context);
        init(context);
    }

    public CategoryControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_category_controls, this, true);
        searchBar = findViewById(R.id.category_controls_search);
        searchIcon = findViewById(R.id.category_controls_search_icon);
        searchLabel = findViewById(R.id.category_controls_search_label);
        searchLabel.setText(I18N.get("LOBBY_SEARCH_FIELD_PLACEHOLDER"));
        searchBar.setOnClickListener(v -> {
            if (listener != null) {
                listener.searchButtonClicked();
            }
        });
        // Hidden until the screen knows whether the header already offers search.
        setVisibility(GONE);
    }

    /**
     * Styles taken from the category screen's config, where present.
     */
    public void applyStyle(Style pageConfig) {
        if (pageConfig == null) {
            return;
        }
        Style controlsStyle = pageConfig.getContentStyle(STYLE_CONTROLS);
        if (controlsStyle != null) {
            StyleHelper.applyViewStyle(this, controlsStyle);
        }
        Style buttonStyle = pageConfig.getContentStyle(STYLE_SEARCH_BUTTON);
        if (buttonStyle != null) {
            StyleHelper.applyButtonStyle(searchIcon, buttonStyle);
        }
        Style labelStyle = pageConfig.getContentStyle(STYLE_SEARCH_LABEL);
        if (labelStyle != null) {
            StyleHelper.applyLabelStyle(searchLabel, labelStyle);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSearchVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
