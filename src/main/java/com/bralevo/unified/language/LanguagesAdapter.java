/*
 * Keeps its own copy of the languages and the iso code of the highlighted one, and reports every
 * change of that selection to the listener, both when a list arrives and on each tap. setLanguages
 * keeps a selection that is still in the new list; otherwise it falls back to the lobby's current
 * locale, and then to the first language. saveState and restoreState carry the selection across
 * recreation, and a code restored before setLanguages survives its fallback when it is in the
 * list.
 */
package com.bralevo.unified.language;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.language.Language;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per language, shown by its own name; one row is highlighted as selected. Until the
 * player taps a row, the language the lobby is shown in is selected, or the first one.
 */
public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder> {

    private static final String SELECTED_LANGUAGE_KEY = "selectedLanguage";

    public interface LanguageSelectedListener {
        void onLanguageSelected(String iso);
    }

    private final Style itemStyle;
    private final LanguageSelectedListener listener;
    private final List<Language> languages = new ArrayList<>();
    /**
     * Always taken from a language's own iso code, except when restored from state. indexOf
     * matches it without regard to case.
     */
    private String selectedLanguage;

    public LanguagesAdapter(Style itemStyle, LanguageSelectedListener listener) {
        this.itemStyle = itemStyle;
        this.listener = listener;
    }

    public void setLanguages(List<Language> languages) {
        this.languages.clear();
        if (languages != null) {
            this.languages.addAll(languages);
        }
        // Example: with "de" selected and a new list of en and fr, locale "fr" selects "fr", while
        // locale "it" selects "en", the first entry.
        if (indexOf(selectedLanguage) < 0) {
            String current = I18N.get().getCurrentLocale();
            // The list's own code is stored, not the locale string, so a locale "EN" that matches
            // "en" is kept as "en".
            selectedLanguage = indexOf(current) >= 0 ? this.languages.get(indexOf(current)).getIsoCode()
                    : (this.languages.isEmpty() ? null : this.languages.get(0).getIsoCode());
        }
        notifyDataSetChanged();
        // The listener hears the selection even without a tap, so the caller learns the default.
        // An empty list sends nothing.
        if (selectedLanguage != null) {
            listener.onLanguageSelected(selectedLanguage);
        }
    }

    /**
     * The iso code of the highlighted language, null while there are no languages.
     */
    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void saveState(Bundle outState) {
        outState.putString(SELECTED_LANGUAGE_KEY, selectedLanguage);
    }

    public void restoreState(Bundle savedInstanceState) {
        selectedLanguage = savedInstanceState.getString(SELECTED_LANGUAGE_KEY);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Language language = languages.get(position);
        // Without an item style, the row keeps the look of its layout.
        if (itemStyle != null) {
            StyleHelper.applyButtonStyle(holder.name, itemStyle);
        }
        holder.name.setText(language.getName());
        // The selection normally holds the list's own codes, so an exact equals here matches the
        // row it came from.
        holder.itemView.setSelected(language.getIsoCode() != null && language.getIsoCode().equals(selectedLanguage));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, because rows
                // can move. NO_POSITION means the holder is not bound to a current row, and the
                // click is dropped.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only the old and the new row are rebound. previous is -1 when nothing was
                // selected, and then only the tapped row is refreshed.
                int previous = indexOf(selectedLanguage);
                selectedLanguage = languages.get(clicked).getIsoCode();
                if (previous >= 0) {
                    notifyItemChanged(previous);
                }
                notifyItemChanged(clicked);
                listener.onLanguageSelected(selectedLanguage);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * A linear, case-insensitive scan; a null or unknown code gives -1.
     */
    private int indexOf(String iso) {
        if (iso == null) {
            return -1;
        }
        for (int i = 0; i < languages.size(); i++) {
            if (iso.equalsIgnoreCase(languages.get(i).getIsoCode())) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.language_name);
        }
    }
}
