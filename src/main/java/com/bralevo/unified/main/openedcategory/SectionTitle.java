/*
 * Binds the title row of a section through one static call. The title view is hidden when the text
 * is null or empty. The localized "see all" label takes the section's title and button sub-styles
 * when the section style has them. The button's visibility and click listener are both reset on
 * each call, so a reused row carries nothing over from its previous binding.
 */
package com.bralevo.unified.main.openedcategory;

import android.view.View;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

/**
 * Fills the title row (view_main_section_title) of a main screen section.
 */
public final class SectionTitle {

    /**
     * Sub-style keys looked up in the section style; when a key is missing, that view keeps the
     * look from its layout.
     */
    private static final String STYLE_TITLE = "label:title";
    private static final String STYLE_MORE = "button:see_all";

    private SectionTitle() {
        //hidden
    }

    /**
     * @param onMore run by the "see all" button, which is shown only when showMore is true
     */
    public static void bind(View root, String title, Style sectionStyle, boolean showMore, final Runnable onMore) {
        TextView titleView = root.findViewById(R.id.main_section_title);
        TextView moreView = root.findViewById(R.id.main_section_more);
        titleView.setText(title);
        // GONE rather than INVISIBLE, so a section without a title takes no space for it.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        moreView.setText(I18N.get("LOBBY_MAIN_SCREEN_SEE_ALL"));
        // With no section style, for example from the promotions row, both views keep their layout
        // styling.
        if (sectionStyle != null) {
            Style titleStyle = sectionStyle.getContentStyle(STYLE_TITLE);
            if (titleStyle != null) {
                StyleHelper.applyLabelStyle(titleView, titleStyle);
            }
            Style moreStyle = sectionStyle.getContentStyle(STYLE_MORE);
            if (moreStyle != null) {
                StyleHelper.applyButtonStyle(moreView, moreStyle);
            }
        }
        moreView.setVisibility(showMore ? View.VISIBLE : View.GONE);
        // The listener is set to null whenever the button is hidden or no action is given, so a
        // recycled row never keeps a handler from an earlier bind.
        moreView.setOnClickListener(showMore && onMore != null ? v -> onMore.run() : null);
    }
}
