package com.bralevo.unified.main.footer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.footer.delegate.FooterDelegate;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;

/**
 * The lobby footer as the last row of a list. The footer is built once per row view by the
 * FooterDelegate that matches the footer style.
 */
public class FooterSection extends SingleRowSection<FooterSection.ViewHolder> {

    private final Style footerStyle;

    public FooterSection(Context context) {
        this(context, null);
    }

    /**
     * @param footerStyle null for the common footer style
     */
    public FooterSection(Context context, Style footerStyle) {
        super(context);
        this.footerStyle = footerStyle;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FooterDelegate delegate = hasFooterContent(container) ? FooterDelegate.create(container, footerStyle) : null;
        if (delegate != null && delegate.isVisible()) {
            delegate.initializeView();
        } else {
            container.setVisibility(View.GONE);
        }
        return new ViewHolder(container);
    }

    /**
     * The delegates build the footer from the style's footer content, so a style without it (for
     * example the shared style standing in for a missing footer) shows no footer.
     */
    private boolean hasFooterContent(ViewGroup container) {
        Style style = footerStyle;
        if (style == null) {
            Activity activity = AndroidUtils.getViewActivity(container);
            if (activity != null) {
                style = ((LobbyApplication) activity.getApplication()).getMiddleLayer().getLobbyRepository()
                        .getCommonStyles().getFooter();
            }
        }
        return style != null && style.getFooterContent() != null;
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    static class ViewHolder extends BaseViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
            // The footer content does not depend on the position; it was built with the view.
        }
    }
}
