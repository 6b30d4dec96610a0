/*
 * Shows one game category as a grid of game tiles followed by a footer section, acting as the view
 * that a CategoryPresenter drives. onCreate builds the adapter and grid layout manager once per
 * fragment instance, and createPresenter loads the category's games and creates the presenter.
 * onViewCreated wires the styles, the recycler and the footer decoration, and the presenter later
 * pushes game lists through showGames. The scroll position is written into the fragment arguments
 * in onPause and read back in onCreate, and showGames restores it whenever the screen is not being
 * shown for the first time.
 */
package com.bralevo.unified.category;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.footer.FooterItemDecoration;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.footer.FooterSection;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GridGamesSection;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.recycler.SectionableSpanSizeLookup;
import com.bralevo.unified.utils.StyleHelper;

import java.util.Collections;
import java.util.List;

public class CategoryFragment extends HeaderFragment<CategoryContract.Presenter, CategoryContract.Navigator> implements CategoryContract.View, CategoryControlsView.Listener {

    /**
     * Used both to look up this page's style in onViewCreated and as the value returned by
     * getConfigType.
     */
    public static final String STYLE_CONFIG_TYPE = "screen_category:category";

    private static final String CATEGORY = "category";
    /**
     * Key under which onPause stores the layout manager state in the fragment arguments, not in
     * savedInstanceState.
     */
    private static final String RECYCLER_STATE = "recycler_state";

    /**
     * Last saved grid scroll state; stays null until an earlier onPause has stored one.
     */
    private Parcelable recyclerState = null;

    private SectionableRecyclerAdapter gridAdapter;

    private MiddleLayer middleLayer;

    private CategoryControlsView categoryControlsView;
    private TextView noGamesLabel;
    private Style pageConfig;

    private GridLayoutManager gridLayoutManager;

    private RecyclerView gridRecyclerView;

    private TilesConfig tilesConfig;

    @SuppressWarnings("NullableProblems")
    private FooterCoordinatorLayout footerCoordinatorLayout;
    @SuppressWarnings("NullableProblems")
    private AppBarLayout appBarLayout;
    /**
     * Cached root view: onCreateView inflates only when this is null, so later view re-creations
     * reuse the same widget tree.
     */
    private View view = null;
    /**
     * Kept so that onViewCreated can remove the previous decoration; because the view is reused,
     * skipping that removal would stack one more decoration on the grid at each view re-creation.
     */
    private FooterItemDecoration footerItemDecoration = null;

    public static CategoryFragment newInstance(String categoryId) {
        return new Builder(categoryId).withBack().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<CategoryFragment> {
        private final String categoryId;

        public Builder(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected void setupArgs(@NonNull Bundle args) {
            super.setupArgs(args);
            // Read back by createPresenter to find the category.
            args.putString(CATEGORY, categoryId);
        }

        @NonNull
        @Override
        protected CategoryFragment createFragment() {
            return new CategoryFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Picks up the scroll state that an earlier onPause put into the same arguments
            // bundle.
            recyclerState = getArguments().getParcelable(RECYCLER_STATE);
        }
        boolean is3x4Device = AndroidUtils.is3x4Device(getContext());
        // The column count comes from a separate integer resource when is3x4Device is true.
        int columns = getResources().getInteger(is3x4Device ? R.integer.category_columns_3x4 : R.integer.category_columns);

        // Created empty; showGames fills it with sections.
        gridAdapter = new SectionableRecyclerAdapter(null, null);
        gridLayoutManager = new GridLayoutManager(getContext(), columns);
        // Span sizes are resolved through this adapter, so the recycler must use this same
        // adapter, which onViewCreated sets.
        gridLayoutManager.setSpanSizeLookup(new SectionableSpanSizeLookup(gridAdapter, gridLayoutManager));
    }

    @Override
    protected CategoryContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // middleLayer is assigned only here, so getMiddle, onViewCreated and showGames rely on
        // createPresenter having run first; the cast fails if the application is not a
        // LobbyApplication.
        LobbyApplication app = (LobbyApplication) getActivity().getApplication();
        middleLayer = app.getMiddleLayer();
        String categoryId = getArguments().getString(CATEGORY);
        Category category = middleLayer.getGamesRepository().getCategory(categoryId);
        // An unknown category id gives an empty list rather than null, so the presenter always
        // receives a list.
        List<LobbyGameInfo> games = category != null ?
                middleLayer.getGamesRepository().getLobbyGames(category) :
                Collections.emptyList();
        return new CategoryPresenter(this, navigator, middleLayer, categoryId, games);
    }

    @Override
    protected MiddleLayer getMiddle() {
        return middleLayer;
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            // noHeader selects the inner layout instead of the full one.
            view = inflater.inflate(noHeader ? R.layout.fragment_category_inner : R.layout.fragment_category, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categoryControlsView = (CategoryControlsView) findViewById(R.id.categoryControlsView);
        // pageConfig is also read by showGames, which therefore needs onViewCreated to have run
        // first.
        pageConfig = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);
        if (categoryControlsView != null) {
            categoryControlsView.applyStyle(pageConfig);
        }
        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        // setOutlineProvider exists only from API 21; a null provider leaves the app bar with no
        // outline to cast a shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setOutlineProvider(null);
        }

        noGamesLabel = (TextView) findViewById(R.id.noGamesLabel);
        StyleHelper.applyLabelStyle(noGamesLabel, pageConfig.getContentStyle("label:no_games_text"));
        noGamesLabel.setText(I18N.get("LOBBY_CATEGORY_NO_GAMES"));
        gridRecyclerView = (RecyclerView) findViewById(R.id.games_grid);
        // Falls back to the general tile style when no grid tile style is set; for example, an
        // empty grid id with a general id "X" looks up style "X".
        String tileId = pageConfig.getProperties().getGridGameTileStyle();
        if (TextUtils.isEmpty(tileId)) {
            tileId = pageConfig.getProperties().getGameTileStyle();
        }
        tilesConfig = TilesConfig.stub(getContext(), middleLayer.getLobbyRepository().getStyles().get(tileId), pageConfig);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.setAdapter(gridAdapter);

        if (categoryControlsView != null) {
            categoryControlsView.setListener(this);
        }
        // This view is absent in some layouts; when it exists, it is linked to the app bar and the
        // grid, and the decoration is built with the extra true flag.
        footerCoordinatorLayout = (FooterCoordinatorLayout) findViewById(R.id.footer_coordinator_layout);
        if (footerItemDecoration != null) {
            gridRecyclerView.removeItemDecoration(footerItemDecoration);
        }
        if (footerCoordinatorLayout != null) {
            footerCoordinatorLayout.setDependency(appBarLayout);
            footerCoordinatorLayout.setDependantChildView(gridRecyclerView);
            footerItemDecoration = new FooterItemDecoration(appBarLayout, true);
        } else {
            footerItemDecoration = new FooterItemDecoration(appBarLayout);
        }
        // Added after any earlier instance was removed above, so the grid carries exactly one
        // footer decoration.
        gridRecyclerView.addItemDecoration(footerItemDecoration);
    }

    @Override
    public String getScreenName() {
        return "games_category_grid";
    }

    @Override
    public void showGames(@NonNull List<LobbyGameInfo> games) {
        // An empty list shows the label but still builds the grid, which then holds only the
        // footer section.
        noGamesLabel.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
        Properties properties = pageConfig.getProperties();
        String commonTileId = properties.getGameTileStyle();
        String gridTileId = properties.getGridGameTileStyle();
        properties.getListGameTileStyle();
        LobbyStyles styles = middleLayer.getLobbyRepository().getStyles();
        if (TextUtils.isEmpty(gridTileId)) {
            gridTileId = commonTileId;
        }
        Style gridTileStyle = styles.get(gridTileId);
        // Clearing first makes each call replace the sections instead of appending to them.
        gridAdapter.clearSections();
        GridGamesSection gridGamesSection = new GridGamesSection(getContext(), middleLayer, games,
                new GameItemCallbackWithPresenter(presenter), gridTileStyle, tilesConfig, "categories_grid");
        gridAdapter.addSection(gridGamesSection);
        gridAdapter.addSection(new FooterSection(getContext()));

        // The first show plays the rise-up animation; on later shows the saved scroll position is
        // put back instead.
        if (isFirstShown()) {
            runLayoutAnimation(gridRecyclerView);
        } else if (recyclerState != null) {
            gridRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
        }
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        // The layout animation plays only for children laid out after scheduling, so the data set
        // is rebound first to force a fresh layout of every item.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_rise_up);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        Bundle arguments = getArguments();
        // Kept in the field and in the arguments, so both showGames and a later onCreate that
        // reads these arguments can restore it.
        recyclerState = gridRecyclerView.getLayoutManager().onSaveInstanceState();
        if (arguments != null) {
            arguments.putParcelable(RECYCLER_STATE, recyclerState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the cached view; onViewCreated sets it again when the view is
        // re-created.
        gridRecyclerView.setAdapter(null);
    }

    @Override
    public void setHeaderTitle(String title) {
        headerView.addMode(1);
        headerView.setTitle(title);
    }

    @Override
    public void scrollContentUp() {
        // Expands the app bar as well, since scrolling the grid alone would leave a collapsed
        // header hidden.
        appBarLayout.setExpanded(true, true);
        gridRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void showSearch() {
        if (categoryControlsView != null) {
            categoryControlsView.setSearchVisibility(true);
        }
    }

    @Override
    public void hideSearch() {
        if (categoryControlsView != null) {
            categoryControlsView.setSearchVisibility(false);
        }
    }

    @Override
    public boolean isSearchShownInHeader() {
        // True when either the header or the sub-header shows a search button.
        return  headerView.isSearchButtonShown() || subHeaderView.isSearchButtonShown();
    }

    @Override
    public void searchButtonClicked() {
        // Invoked by the controls view, which receives this fragment as its listener in
        // onViewCreated.
        presenter.onSearchClicked();
    }


}
