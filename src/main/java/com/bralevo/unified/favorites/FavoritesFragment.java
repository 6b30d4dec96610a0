/*
 * Shows the user's favourite games as a styled grid, or a styled empty-state placeholder when
 * there are none. onViewCreated builds both from the page's style config. The presenter then
 * switches between them through showGames and showNoGamesView, and each of these also tells the
 * footer coordinator which child to follow. middleLayer is assigned in createPresenter and read in
 * onViewCreated, so presenter creation must come first. First-show behaviour depends on
 * isFirstShown: it enables the grid's layouter and decides whether the placeholder animates in.
 */
package com.bralevo.unified.favorites;

import android.animation.Animator;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.footer.FooterItemDecoration;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.footer.FooterSection;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.recycler.InvisibleItemLayouter;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.recycler.SectionableSpanSizeLookup;
import com.bralevo.unified.recycler.UnifiedItemAnimator;
import com.bralevo.unified.utils.AnimationUtils;
import com.bralevo.unified.utils.AnimatorListener;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public class FavoritesFragment extends HeaderFragment<FavoritesContract.Presenter, FavoritesContract.Navigator>
        implements FavoritesContract.View {

    /**
     * These are keys into the page style config for the empty-state placeholder, its phone and
     * tablet image variants, and its two labels.
     */
    public static final String PLACEHOLDER_NO_GAMES_NO_GAMES_PLACEHOLDER = "placeholder_no_games:no_games_placeholder";
    public static final String IMAGEVIEW_NO_GAMES_HOLDER = "imageview:no_games_holder";
    public static final String IMAGEVIEW_NO_GAMES_HOLDER_TAB = "imageview:no_games_holder_tab";
    public static final String LABEL_EMPTY_PAGE_EXPLANATION_TEXT_TITLE = "label:empty_page_explanation_text_title";
    public static final String LABEL_EMPTY_PAGE_EXPLANATION_TEXT = "label:empty_page_explanation_text";
    public static final String FAVORITES = "favorites";
    /**
     * This style config key is returned by getConfigType and is also used to look up pageConfig.
     */
    private static final String STYLE_CONFIG_TYPE = "screen_favorites:favorites";
    private MiddleLayer middleLayer;
    private ImageView explanationImage;
    private RecyclerView gamesList;
    private GamesSection gamesSection;
    private SectionableRecyclerAdapter adapter;
    private NestedScrollView noGamesView;
    private AppBarLayout appBarLayout;
    private FooterCoordinatorLayout footerCoordinatorLayout;

    public static FavoritesFragment newInstance() {
        // Built through HeaderFragment.Builder with the menu enabled and search disabled.
        return new Builder().withMenu().noSearch().build();
    }

    @Override
    protected FavoritesContract.Presenter createPresenter(Bundle savedInstanceState) {
        middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        return new FavoritesPresenter(this, navigator, middleLayer);
    }

    @Override
    protected MiddleLayer getMiddle() {
        return middleLayer;
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Override
    protected Action getAction() {
        return Action.OpenFavorites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // pageConfig must exist for this key, because its empty-list type, content styles and
        // properties are read without a null check.
        Style pageConfig = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);

        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_MENU_FAVORITES"));

        //Fragment contents
        noGamesView = (NestedScrollView) findViewById(R.id.explanation_container);
        String explanationViewType = pageConfig.getEmptyListExplanationType();
        // The placeholder layout is chosen at runtime from the configured explanation type and
        // attached to the scroll container.
        View noFavoritesView = View.inflate(getContext(), getEmptyFavoriteViewByType(explanationViewType), null);
        noGamesView.addView(noFavoritesView);
        TextView explanationText = (TextView) noFavoritesView.findViewById(R.id.explanation_text);
        TextView explanationTitle = (TextView) noFavoritesView.findViewById(R.id.explanation_text_title);
        Style placeholderStyle = pageConfig.getContentStyle(PLACEHOLDER_NO_GAMES_NO_GAMES_PLACEHOLDER);
        // Label styles are applied only when the placeholder style exists; otherwise both labels
        // keep their layout defaults.
        if (placeholderStyle != null) {
            StyleHelper.applyLabelStyle(explanationTitle, placeholderStyle.getContentStyle(LABEL_EMPTY_PAGE_EXPLANATION_TEXT_TITLE));
            StyleHelper.applyLabelStyle(explanationText, placeholderStyle.getContentStyle(LABEL_EMPTY_PAGE_EXPLANATION_TEXT));
        }
        explanationImage = (ImageView) noFavoritesView.findViewById(R.id.explanation_image);
        // On phones the image style comes from the placeholder style. On tablets a page-level
        // tablet style, when present, replaces it, even if the placeholder style is absent.
        Style st = placeholderStyle != null ? placeholderStyle.getContentStyle(IMAGEVIEW_NO_GAMES_HOLDER) : null;
        if (AndroidUtils.isTablet(getContext())) {
            if (pageConfig.getContentStyle(IMAGEVIEW_NO_GAMES_HOLDER_TAB) != null) {
                st = pageConfig.getContentStyle(IMAGEVIEW_NO_GAMES_HOLDER_TAB);
            }
        }
        // When no style is found, the image keeps whatever the inflated layout sets.
        if (st != null) {
            explanationImage.setImageBitmap(null);  // WA/Hacking.
            StyleHelper.applyImageStyle(explanationImage, st);
        }

        // The same layouter is handed to both the adapter and the item animator, and it is enabled
        // only when the fragment is shown for the first time.
        InvisibleItemLayouter manager = new InvisibleItemLayouter();
        manager.setEnabled(isFirstShown());
        adapter = new SectionableRecyclerAdapter(manager, null);
        gamesList = (RecyclerView) findViewById(R.id.games_list);

        // The column count comes from a resource, so it can differ by screen configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.my_favorites_screen_list_view_columns));
        gridLayoutManager.setSpanSizeLookup(new SectionableSpanSizeLookup(adapter, gridLayoutManager));

        gamesList.setLayoutManager(gridLayoutManager);
        gamesList.setItemAnimator(new UnifiedItemAnimator(manager));

        // Game tile style configured for this page
        String tileStyleKey = pageConfig.getProperties().getGameTileStyle();
        Style tileStyle = middleLayer.getLobbyRepository().getStyles().get(tileStyleKey);

        gamesList.setAdapter(adapter);
        // Tile callbacks are wrapped around the presenter, so taps and favourite toggles on tiles
        // reach it.
        gamesSection = new GamesSection(getContext(), getMiddle(), new GameItemCallbackWithPresenter(presenter), tileStyle, FAVORITES);
        gamesSection.setType(IGameItemView.Type.TILE_30x10);
        // Sections are added in this order, so the footer section always follows the games.
        adapter.addSection(gamesSection);
        adapter.addSection(new FooterSection(getContext()));

        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        // The decoration and the coordinator both follow the app bar. The games list stays the
        // dependent child until showNoGamesView switches it to the placeholder.
        gamesList.addItemDecoration(new FooterItemDecoration(appBarLayout, true));

        footerCoordinatorLayout = (FooterCoordinatorLayout) findViewById(R.id.footer_coordinator_layout);
        footerCoordinatorLayout.setDependantChildView(gamesList);
        footerCoordinatorLayout.setDependency(appBarLayout);
    }

    @Override
    protected ViewGroup.LayoutParams getDependencyLayoutParams() {
        // This is only valid after onViewCreated has assigned noGamesView.
        return noGamesView.getLayoutParams();
    }

    private int getEmptyFavoriteViewByType(@Style.EmptyExplanationType String explanationViewType) {
        int emptyExplanationViewType = R.layout.favorites_no_items_explanation_default_view_type;
        // Only "explanation_image_top" selects the alternative layout; null, empty or any other
        // value keeps the default one.
        if (!TextUtils.isEmpty(explanationViewType)) {
            switch (explanationViewType) {
                case "explanation_image_top":
                    emptyExplanationViewType = R.layout.no_items_explanation_image_top_view_type;
                    break;
                default:
                    break;
            }
        }
        return emptyExplanationViewType;
    }

    @Override
    public String getScreenName() {
        return "favourites";
    }

    @Override
    public void showGames(List<LobbyGameInfo> items) {
        noGamesView.setVisibility(View.GONE);
        gamesList.setVisibility(View.VISIBLE);

        // Read before setData, so it tells whether this call fills a section that was previously
        // empty.
        boolean empty = gamesSection.getItemCount() == 0;
        gamesSection.setData(items);

        // Use the first update of the list to trigger shown animations.
        if (isFirstShown() && empty) {
            // Deferred with post so it runs on a later message-loop pass rather than inside this
            // call. The notice covers the whole adapter range from 0, footer section included.
            gamesList.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }
            });
        }
        // Reset on every update because an earlier showNoGamesView may have pointed the
        // coordinator at the placeholder.
        footerCoordinatorLayout.setDependantChildView(gamesList);
    }

    @Override
    public void showNoGamesView() {
        gamesList.setVisibility(View.GONE);
        footerCoordinatorLayout.setDependantChildView(noGamesView);
        if (isFirstShown()) {
            // On first show the placeholder stays hidden until its animation from the bottom
            // starts, so it is never drawn in its final place beforehand.
            AnimationUtils.animateViewFromBottom(noGamesView, 0, new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    noGamesView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            noGamesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scrollContentUp() {
        // Resets whichever content is showing by expanding the app bar and scrolling both the grid
        // and the placeholder to the top, including the hidden one.
        appBarLayout.setExpanded(true, true);
        gamesList.smoothScrollToPosition(0);
        noGamesView.smoothScrollTo(0, 0);
    }

    /**
     * Supplies the concrete fragment to HeaderFragment.Builder, which newInstance then configures.
     */
    public static class Builder extends HeaderFragment.Builder<FavoritesFragment> {

        @Override
        protected FavoritesFragment createFragment() {
            return new FavoritesFragment();
        }
    }

}
