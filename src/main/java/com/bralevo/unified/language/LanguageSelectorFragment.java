/*
 * Shows a styled list of languages with an OK button and sends the chosen ISO code to the
 * presenter. onCreate builds the adapter from the configured item style and restores its selection
 * from saved state. onViewCreated then wires the list, the OK button and the screen style. The
 * presenter fills the list through showLanguages, and each pick in the adapter comes back through
 * onLanguageSelected to retitle the header. The adapter's selection is written to the same Bundle
 * in onSaveInstanceState and read back on recreation.
 */
package com.bralevo.unified.language;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.language.Language;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public class LanguageSelectorFragment extends HeaderFragment<LanguageSelectorContract.Presenter, LanguageSelectorContract.Navigator>
        implements LanguageSelectorContract.View, LanguagesAdapter.LanguageSelectedListener {
    private LanguagesAdapter languagesAdapter;

    public static LanguageSelectorFragment newInstance() {
        return new Builder()
                .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LobbyCommonStyles styles = getMiddleLayer().getRepository().getCommonStyles();
        Style style = styles.getConfigStyle(getConfigType());
        // The three pieces concatenate to the style key "language_item_:language_item". This
        // fragment is also the adapter's selection listener.
        languagesAdapter = new LanguagesAdapter(style.getContentStyle("language_item_" + ":" + "language_item"), this);
        // Restoring here, before any view exists, means the adapter already holds the earlier
        // selection when onViewCreated attaches it.
        if (savedInstanceState != null) {
            languagesAdapter.restoreState(savedInstanceState);
        }
    }

    private MiddleLayer getMiddleLayer() {
        // This depends on the fragment being attached to an activity whose application is a
        // LobbyApplication.
        return ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
    }

    @Override
    protected LanguageSelectorContract.Presenter createPresenter(Bundle savedInstanceState) {
        return new LanguageSelectorPresenter(this, navigator, getMiddleLayer());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(languagesAdapter);
        Button okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener((v) -> {
            // The selection is read at click time, so OK always sends whatever row the adapter
            // currently has chosen.
            String languageIso = languagesAdapter.getSelectedLanguage();
            presenter.selectLanguageClicked(languageIso);
        });
        Style screenStyle = getMiddleLayer().getLobbyRepository().getCommonStyles().getConfigStyle(getConfigType());
        // The whole screen's style applies to the root view first; the OK button then gets its own
        // "button:ok_button" style and the localized label.
        StyleHelper.applyViewStyle(view, screenStyle);
        StyleHelper.applyButtonStyle(okButton, screenStyle.getContentStyle("button:ok_button"), true);
        okButton.setText(I18N.get("LOBBY_BUTTON_OK"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        languagesAdapter.saveState(outState);
    }

    @Override
    public void showLanguages(List<Language> languages) {
        languagesAdapter.setLanguages(languages);
    }

    @Override
    public void onLanguageSelected(String iso) {
        // The title text is looked up for the picked ISO code, so the header changes to the newly
        // chosen language before OK confirms it.
        headerView.setTitle(I18N.get().getChooseLanguageTitle(iso));
    }

    @Override
    protected String getConfigType() {
        // This key selects the screen style in both onCreate and onViewCreated.
        return "screen_language:language_selector";
    }

    /**
     * The builder only tells HeaderFragment's builder which fragment class to create; newInstance
     * adds no options.
     */
    public static class Builder extends HeaderFragment.Builder<LanguageSelectorFragment> {
        @Override
        protected LanguageSelectorFragment createFragment() {
            return new LanguageSelectorFragment();
        }

    }
}
