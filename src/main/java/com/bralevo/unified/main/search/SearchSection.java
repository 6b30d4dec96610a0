/*
 * Places a search field and a search button in a single list row. A button tap, the keyboard's
 * search action and an Enter key press all run submit. submit reads the text, hides the keyboard,
 * clears the field and hands the query to the listener. The optional style is applied to the whole
 * row on each bind.
 */
package com.bralevo.unified.main.search;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.SubHeaderView;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.utils.StyleHelper;

/**
 * A search field in the main screen's list; submitting it hands the query to the listener.
 */
public class SearchSection extends SingleRowSection<SearchSection.ViewHolder> {

    private final Style style;
    private final SubHeaderView.SearchListener listener;

    public SearchSection(Context context, Style style, SubHeaderView.SearchListener listener) {
        super(context);
        this.style = style;
        this.listener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_search_section, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {

        private final EditText field;

        ViewHolder(View itemView) {
            super(itemView);
            field = itemView.findViewById(R.id.main_search_field);
            // The hint and listeners are set once per holder; bind only restyles the row.
            field.setHint(I18N.get("LOBBY_SEARCH_FIELD_PLACEHOLDER"));
            itemView.findViewById(R.id.main_search_button).setOnClickListener(v -> submit());
            field.setOnEditorActionListener((v, actionId, event) -> {
                // Takes the IME search action, or a hardware Enter on key down only, so the
                // matching key-up does not submit a second time; returning true consumes the
                // event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                    return true;
                }
                return false;
            });
        }

        private void submit() {
            // Trimmed, so "  poker " reaches the listener as "poker"; a blank field still submits
            // an empty string.
            String query = field.getText().toString().trim();
            AndroidUtils.hideKeyboard(field);
            // Cleared only after the query has been read, which leaves the field empty for the
            // next search.
            field.setText("");
            listener.onSearch(query);
        }

        @Override
        public void bind(int position) {
            if (style != null) {
                StyleHelper.applyViewStyle(itemView, style);
            }
        }
    }
}
