/*
 * Shows a single row holding the app-configure button and a toggle that folds the button away or
 * brings it back. Taps on the button and each fold or unfold are reported to the listener. The
 * fold state lives in the section and is changed by its view holder.
 */
package com.bralevo.unified.main.appconfigure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;

/**
 * The button that opens the app configuration. The player can fold it down to a small handle and
 * open it again; the listener hears both.
 */
public class AppConfigureSection extends SingleRowSection<AppConfigureSection.ViewHolder> {

    public interface Listener {
        void onAppConfigureClicked();

        void onAppConfigureStateChanged(boolean closed);
    }

    /**
     * Mutable and shared with the view holder. The toggle flips it, so it outlives any one bind.
     */
    private boolean closed;
    private final Listener listener;

    public AppConfigureSection(Context context, boolean closed, Listener listener) {
        super(context);
        this.closed = closed;
        this.listener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_app_configure, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {

        private final TextView button;
        private final TextView toggle;

        ViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.main_app_configure_button);
            toggle = itemView.findViewById(R.id.main_app_configure_toggle);
            button.setText(I18N.get("LOBBY_APP_CONFIGURE_BUTTON"));
            button.setOnClickListener(v -> listener.onAppConfigureClicked());
            toggle.setOnClickListener(v -> {
                // Flips the state, tells the listener the new value, then rebinds so the button
                // and glyph match it.
                closed = !closed;
                listener.onAppConfigureStateChanged(closed);
                bind(getAdapterPosition());
            });
        }

        @Override
        public void bind(int position) {
            // When folded, the button is gone and the toggle shows the expand glyph; when open,
            // the button shows and the toggle shows the collapse glyph.
            button.setVisibility(closed ? View.GONE : View.VISIBLE);
            toggle.setText(closed ? R.string.e_expand_glyph : R.string.e_collapse_glyph);
        }
    }
}
