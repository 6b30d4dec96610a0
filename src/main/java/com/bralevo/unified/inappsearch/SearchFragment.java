/*
 * Shows a search field, a label and a grid of games, and sends every edit of the field to the
 * presenter, which answers through showHistory or showResults. An optional starting query travels
 * in the fragment arguments: createPresenter hands it to the presenter, and onViewCreated writes
 * it into the field on first creation. The grid's sectioned adapter holds one games section, which
 * both show methods fill. Taps on its tiles go back to the presenter.
 */
package com.bralevo.unified.inappsearch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.recycler.SectionableSpanSizeLookup;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

/**
 * Search over the lobby games: a query field and a grid of the matching games, or of the games
 * opened from earlier searches while the field is empty.
 */
public class SearchFragment extends HeaderFragment<SearchContract.Presenter, SearchContract.Navigator>
        implements SearchContract.View {

    /**
     * Argument key for the starting query. It is read both in createPresenter and in
     * onViewCreated.
     */
    private static final String ARG_QUERY = "query";
    private static final String SEARCH_SECTION_ID = "search";

    private EditText searchField;
    private TextView label;
    private GamesSection gamesSection;

    public static SearchFragment newInstance() {
        return newInstance(null);
    }

    /**
     * @param query text the field starts with, e.g. a tag; null for an empty field
     */
    public static SearchFragment newInstance(String query) {
        // Builder.setupArgs writes the query into the fragment arguments.
        return new Builder(query).withBack().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<SearchFragment> {

        private final String query;

        public Builder(String query) {
            this.query = query;
        }

        @Override
        protected SearchFragment createFragment() {
            return new SearchFragment();
        }

        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            // A null query is stored as null, so reading the key back gives null and the field
            // starts empty.
            args.putString(ARG_QUERY, query);
        }
    }

    @Override
    protected SearchContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // The presenter gets the starting query too, so its first run on resume already uses it
        // without waiting for a text change.
        String query = getArguments() != null ? getArguments().getString(ARG_QUERY) : null;
        return new SearchPresenter(this, navigator, getMiddle(), query);
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_SEARCH_PAGE;
    }

    @Override
    public String getScreenName() {
        return "search";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_SEARCH_SCREEN_TITLE"));

        Style pageStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(getConfigType());
        label = findViewById(R.id.search_label);
        searchField = findViewById(R.id.search_field);
        final View clearButton = findViewById(R.id.search_clear);
        searchField.setHint(I18N.get("LOBBY_SEARCH_FIELD_PLACEHOLDER"));
        // When the page style has a text_field:search content style, that style is applied to the
        // field.
        if (pageStyle != null && pageStyle.getContentStyle("text_field:search") != null) {
            StyleHelper.applyTextFieldStyle(searchField, pageStyle.getContentStyle("text_field:search"));
        }
        String query = getArguments() != null ? getArguments().getString(ARG_QUERY) : null;
        // The text is set only on first creation. It is set before the watcher is attached, so it
        // does not reach onQueryChanged; the presenter already holds the same query.
        if (savedInstanceState == null && !TextUtils.isEmpty(query)) {
            searchField.setText(query);
            // Shown by hand here, because the watcher that normally toggles the button isn't
            // attached yet.
            clearButton.setVisibility(View.VISIBLE);
        }
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, is passed on untrimmed. The presenter trims the
                // text and ignores repeats.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                presenter.onQueryChanged(s.toString());
            }
        });
        // The search action only hides the keyboard and consumes the event, since results already
        // follow each edit. Other actions return false and keep their default handling.
        searchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AndroidUtils.hideKeyboard(searchField);
                return true;
            }
            return false;
        });
        // Clearing goes through setText, so the watcher hides this button and sends the empty
        // query, which brings the history back.
        clearButton.setOnClickListener(v -> searchField.setText(""));

        // The column count comes from resources, with a separate value for 3x4 devices.
        int columns = getResources().getInteger(AndroidUtils.is3x4Device(getContext())
                ? R.integer.category_columns_3x4 : R.integer.category_columns);
        SectionableRecyclerAdapter adapter = new SectionableRecyclerAdapter(null, null);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new SectionableSpanSizeLookup(adapter, layoutManager));
        RecyclerView results = findViewById(R.id.search_results);
        results.setLayoutManager(layoutManager);
        results.setAdapter(adapter);

        // The tile style is found through the id in the page style's properties. When the page
        // style, its properties or the id is missing, the section gets a null style.
        String tileStyleId = pageStyle != null && pageStyle.getProperties() != null
                ? pageStyle.getProperties().getGameTileStyle() : null;
        Style tileStyle = tileStyleId != null ? getMiddle().getLobbyRepository().getStyles().get(tileStyleId) : null;
        // Tile taps go through GameItemCallbackWithPresenter to the presenter, which saves the
        // game to the search history before opening it.
        gamesSection = new GamesSection(getContext(), getMiddle(), new GameItemCallbackWithPresenter(presenter),
                tileStyle, SEARCH_SECTION_ID);
        adapter.addSection(gamesSection);
    }

    @Override
    public void showHistory(List<LobbyGameInfo> games) {
        // For history, the label is a heading only when there are games; otherwise it is empty.
        label.setText(games.isEmpty() ? "" : I18N.get("LOBBY_SEARCH_RECENT_SEARCHES"));
        gamesSection.setData(games);
    }

    @Override
    public void showResults(String query, List<LobbyGameInfo> games) {
        // For results it is the reverse: the label shows only when nothing matched.
        label.setText(games.isEmpty() ? I18N.get("LOBBY_SEARCH_NO_RESULTS") : "");
        gamesSection.setData(games);
    }
}
