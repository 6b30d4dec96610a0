/*
 * Builds the lobby main screen as one sectioned RecyclerView. The presenter calls the add methods
 * in layout order; each one wraps a section object around styles looked up in the lobby repository
 * and appends it to the adapter, and clearVisualState empties everything before a rebuild. The
 * grid's span count is the least common multiple of the column counts read from resources, so each
 * of those counts divides it. Sections that load their data asynchronously are added empty and
 * filled when their Rx stream delivers on the main thread. Those subscriptions share one
 * composite, which is cleared on every rebuild and in onDestroyView.
 */
package com.bralevo.unified.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.lobby.model.promotions.BannerInfo;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.CategoriesSection;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.OpenedCategorySection;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.category.TilesConfig;
import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.OrderedJSONObject;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.footer.FooterItemDecoration;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.appconfigure.AppConfigureSection;
import com.bralevo.unified.main.categories.badges.horizontal.CategoriesSectionBadgesHorizontal;
import com.bralevo.unified.main.categories.badges.vertical.CategoriesSectionBadgesVertical;
import com.bralevo.unified.main.categories.gameicons.CategoriesHorizontalWithGameIconsSection;
import com.bralevo.unified.main.categories.gameicons.CategoriesWithGameIconsSection;
import com.bralevo.unified.main.categories.gameicons.CategoryRecord;
import com.bralevo.unified.main.categories.table.CategoriesTableSection;
import com.bralevo.unified.main.footer.FooterSection;
import com.bralevo.unified.main.gametour.GameTourViewSection;
import com.bralevo.unified.main.moreapps.MoreAppsSection;
import com.bralevo.unified.main.openedcategory.CategoryTitleSection;
import com.bralevo.unified.main.openedcategory.HorizontalGamesSection;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GridGamesSection;
import com.bralevo.unified.main.openedcategory.gametile.GameTileType;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.main.promotions.PromotionsBannersSection;
import com.bralevo.unified.main.search.SearchSection;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.recycler.SectionableSpanSizeLookup;
import com.bralevo.unified.recycler.sticky.StickyHeaderHelper;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.view.bannerview.BannerViewListener;
import com.bralevo.unified.view.bannerview.BannerViewType;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The lobby's main screen: header and sub-header above one list holding every section of the
 * current layout, in layout order and ending with the footer. The presenter rebuilds the list on
 * each resume and config change.
 */
public class MainScreenFragment extends HeaderFragment<MainScreenContract.Presenter, MainScreenContract.Navigator>
        implements MainScreenContract.View {

    private static final String LOG_TAG = "MainScreenFragment";
    /**
     * Serves both as this screen's config type and as the source of the screen-level tile style
     * when a section style names none.
     */
    private static final String STYLE_CONFIG_TYPE = LobbyCommonStyles.CONFIG_HOME;
    /**
     * Key of the content style that category buttons take from a section style; badgesStyle adds
     * an empty one when it is missing.
     */
    private static final String STYLE_CATEGORY_BUTTON = "button:category";
    /**
     * Bundle key for the adapter's state. It is written in onSaveInstanceState and read back when
     * the adapter is created in onViewCreated.
     */
    private static final String STATE_SECTIONS = "sections";

    private RecyclerView sectionsList;
    private SectionableRecyclerAdapter adapter;
    private GridLayoutManager layoutManager;
    private StickyHeaderHelper stickyHeaderHelper;
    private AppBarLayout appBarLayout;
    /**
     * One callback shared by every games section, routing game taps to the presenter.
     */
    private GameItemCallbackWithPresenter gameItemCallback;
    /**
     * Holds the subscriptions of sections that fill themselves asynchronously. It is cleared
     * rather than unsubscribed: clear keeps the composite usable, while an unsubscribed
     * CompositeSubscription would cancel each later add at once.
     */
    private CompositeSubscription sectionSubscriptions = new CompositeSubscription();
    /**
     * Set on the first run of the appearance animation, so it plays at most once for this fragment
     * instance.
     */
    private boolean appearanceAnimated;
    /**
     * Read once in onViewCreated. Both this and layout5Columns also feed the grid's span count.
     */
    private int fixedColumns;
    private int layout5Columns;

    public static class Builder extends HeaderFragment.Builder<MainScreenFragment> {

        /**
         * The main screen opens with the menu button.
         */
        public Builder() {
            withMenu();
        }

        @Override
        protected MainScreenFragment createFragment() {
            return new MainScreenFragment();
        }
    }

    @Override
    protected MainScreenContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        return new MainScreenPresenter(this, navigator, getMiddle());
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Override
    protected Action getAction() {
        return Action.Home;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gameItemCallback = new GameItemCallbackWithPresenter(presenter);

        fixedColumns = getResources().getInteger(R.integer.opened_category_fixed_columns_type_columns);
        // The layout-5 string may be fractional, so it is rounded and kept at least 1: for example
        // "2.5" gives 3, and "0.4" rounds to 0 and becomes 1.
        layout5Columns = Math.max(1, Math.round(Float.parseFloat(getString(R.string.open_category_layout_5))));
        int type5Columns = getResources().getInteger(R.integer.e_main_categories_type5_columns);
        // A multiple of every column count in use. For example, fixed 3, layout-5 2 and type-5 4
        // give lcm(lcm(3, 2), lcm(4, 2)) = lcm(6, 4) = 12 spans; the 2 covers two-column rows.
        int spanCount = lcm(lcm(fixedColumns, layout5Columns), lcm(type5Columns, 2));

        // Restores the section state saved under STATE_SECTIONS when the fragment is recreated; on
        // a fresh start the state passed is null.
        adapter = new SectionableRecyclerAdapter(null,
                savedInstanceState != null ? savedInstanceState.getParcelable(STATE_SECTIONS) : null);
        // The span lookup is built from both the adapter and the layout manager, so the adapter
        // has to exist first.
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new SectionableSpanSizeLookup(adapter, layoutManager));

        sectionsList = findViewById(R.id.main_sections);
        sectionsList.setLayoutManager(layoutManager);
        // The sections are rebuilt on every resume; item animations would replay each time.
        sectionsList.setItemAnimator(null);
        sectionsList.setAdapter(adapter);

        appBarLayout = findViewById(R.id.main_appbar);
        // setOutlineProvider exists from API 21. A null provider gives the app bar no outline, so
        // it casts no elevation shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setOutlineProvider(null);
        }
        sectionsList.addItemDecoration(new FooterItemDecoration(appBarLayout, true));
        FooterCoordinatorLayout footerCoordinatorLayout = findViewById(R.id.footer_coordinator_layout);
        footerCoordinatorLayout.setDependency(appBarLayout);
        footerCoordinatorLayout.setDependantChildView(sectionsList);

        // The helper works from the list, its sticky container and the adapter. It is reset in
        // clearVisualState and detached in onDestroyView.
        stickyHeaderHelper = new StickyHeaderHelper(sectionsList, findViewById(R.id.main_sticky_container), adapter);
        stickyHeaderHelper.attach();
    }

    @Override
    protected ViewGroup.LayoutParams getDependencyLayoutParams() {
        View content = findViewById(R.id.main_content);
        // Returns null when the layout has no main_content view.
        return content != null ? content.getLayoutParams() : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is null if the view was never created; nothing is saved then.
        if (adapter != null) {
            outState.putParcelable(STATE_SECTIONS, adapter.saveInstanceState());
        }
    }

    @Override
    public void onDestroyView() {
        // Pending loads are cancelled first so none can reach a section after its view is gone;
        // then the sticky helper and the adapter are let go of the list.
        sectionSubscriptions.clear();
        if (stickyHeaderHelper != null) {
            stickyHeaderHelper.detach();
        }
        if (sectionsList != null) {
            sectionsList.setAdapter(null);
        }
        super.onDestroyView();
    }

    // ---------------------------------------------------------------------------------------------
    // MainScreenContract.View
    // ---------------------------------------------------------------------------------------------

    @Override
    public void clearVisualState() {
        // Subscriptions go first, so a load started for the old sections cannot fill one after it
        // has been removed.
        sectionSubscriptions.clear();
        stickyHeaderHelper.reset();
        adapter.clearSections();
    }

    @Override
    public void animateAppearanceIfNeeded() {
        // Runs only on the first showing and only once per instance; later rebuilds appear without
        // animation.
        if (isFirstShown() && !appearanceAnimated) {
            appearanceAnimated = true;
            // Scheduling it before the next layout pass makes it apply to the sections just added.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_rise_up);
            sectionsList.setLayoutAnimation(controller);
            sectionsList.scheduleLayoutAnimation();
        }
    }

    @Override
    public void scrollContentUp() {
        // The app bar is expanded too; scrolling the list alone could leave the header collapsed.
        appBarLayout.setExpanded(true, true);
        sectionsList.smoothScrollToPosition(0);
    }

    @Override
    public void showMessageDialog(String message) {
        Alert.builder()
                .message(message)
                .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                .show(getChildFragmentManager(), "MainScreenMessage");
    }

    @Override
    public void addAppConfigureButton(boolean closed) {
        // closed sets the starting state; button taps and fold toggles both go to the presenter.
        addSection(new AppConfigureSection(getContext(), closed, new AppConfigureSection.Listener() {
            @Override
            public void onAppConfigureClicked() {
                presenter.appConfigureButtonClicked();
            }

            @Override
            public void onAppConfigureStateChanged(boolean isClosed) {
                presenter.appConfigureButtonStateChanged(isClosed);
            }
        }), false);
    }

    @Override
    public void addMoreAppsSection() {
        final MiddleLayer middleLayer = getMiddle();
        final MoreAppsSection section = new MoreAppsSection(getContext(), new MoreAppsSection.Listener() {
            @Override
            public void onAppClicked(AppInfo appInfo) {
                // The download item is looked up on each tap. The subscription joins
                // sectionSubscriptions, so a rebuild cancels a lookup still running, and a failed
                // lookup is only logged.
                sectionSubscriptions.add(middleLayer.getMoreAppsModel().downloadItemForApp(getContext(), appInfo)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(downloadItem -> presenter.onItemClick(appInfo, downloadItem),
                                throwable -> Logger.e(LOG_TAG, "No download item for " + appInfo.getApplicationId())));
            }

            @Override
            public void onMoreAppsClicked() {
                navigator.showMoreAppsScreen();
            }
        });
        // The section is added before its data arrives so it holds its place in layout order.
        // setApps runs later on the main thread; on failure it is never called and only a log line
        // is written.
        addSection(section, false);
        sectionSubscriptions.add(middleLayer.getMoreAppsModel().getMoreApps(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(section::setApps, throwable -> Logger.e(LOG_TAG, "More apps failed: " + throwable.getMessage())));
    }

    @Override
    public void addFooter() {
        addSection(new FooterSection(getContext()), false);
    }

    @Override
    public void addGameTour(GameTourModel gameTour) {
        // A null tour adds no section at all.
        if (gameTour == null) {
            return;
        }
        addSection(new GameTourViewSection(getContext(), gameTour, getMiddle(), new GameTourViewSection.Listener() {
            @Override
            public void onGameTourClicked(GameTourModel tour) {
                presenter.onGameTourClicked(tour);
            }

            @Override
            public void onGameTourInfoClicked() {
                presenter.onShowGameToutInfoClicked();
            }
        }), false);
    }

    @Override
    public void addPromotionsSection(String styleId, String promotionId) {
        final PromotionsBannersSection section = new PromotionsBannersSection(getContext(), getMiddle(),
                BannerViewType.fromStyleId(styleId), new BannerViewListener() {
            @Override
            public void bannerSelected(PromotionItem promotionItem) {
                presenter.promotionBannerClicked(promotionItem);
            }

            @Override
            public void onMoreInfoClicked(String url) {
                presenter.onMoreInfoClicked(url);
            }
        }, () -> presenter.promotionsMoreButtonClicked());
        addSection(section, false);
        // Banners come through RxBridge and are filtered by showableBanners before reaching the
        // section on the main thread; a failure only logs.
        sectionSubscriptions.add(RxBridge.create(getMiddle().getPromotions().getBannerPromotions(styleId, promotionId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(banners -> section.setBanners(showableBanners(banners)),
                        throwable -> Logger.e(LOG_TAG, "Promotions failed: " + throwable.getMessage())));
    }

    /**
     * A banner lays out its image with its style's corner radius, so banners whose style has none
     * are left out.
     */
    private List<BannerInfo> showableBanners(List<BannerInfo> banners) {
        // Keeps the input order. For example, with three banners where the second has properties
        // but no corner radius, the result holds the first and third.
        List<BannerInfo> result = new ArrayList<>();
        for (BannerInfo banner : banners) {
            Style style = banner.getStyle();
            if (style != null && style.getProperties() != null && style.getProperties().getCornerRadius() != null) {
                result.add(banner);
            } else {
                Logger.w(LOG_TAG, "Banner " + banner.getPromotionItem().getId() + " has no style with a corner radius");
            }
        }
        return result;
    }

    @Override
    public void addCategoriesSectionTable(List<Category> categories, CategoriesSection section) {
        // The fallback call gets the same categories and section, so stickiness carries over to
        // the badges.
        Style menuStyle = sectionStyle(section);
        if (CategoriesTableSection.canShow(menuStyle)) {
            addSection(new CategoriesTableSection(getContext(), categories, menuStyle, presenter::categoryClicked), section.isSticky());
        } else {
            // Without the colours and images the table paints with, the categories show as badges.
            addCategoriesSectionBadgesVertical(categories, section);
        }
    }

    @Override
    public void addCategoriesSectionHorizontalScrollWithGameIcons(List<CategoryRecord> categories, CategoriesSection section) {
        // The section style colours the row, and categoryItemStyle gives each category button its
        // style; the login state is read once, here.
        Style style = sectionStyle(section);
        addSection(new CategoriesHorizontalWithGameIconsSection(getContext(), categories, style, categoryItemStyle(style),
                isLoggedIn(), presenter::categoryClicked), section.isSticky());
    }

    @Override
    public void addCategoriesSectionWithGameIcons(List<CategoryRecord> categories, CategoriesSection section) {
        Style style = sectionStyle(section);
        addSection(new CategoriesWithGameIconsSection(getContext(), categories, categoryItemStyle(style), isLoggedIn(),
                presenter::categoryClicked), section.isSticky());
    }

    @Override
    public void addCategoriesSectionBadgesVertical(List<Category> categories, CategoriesSection section) {
        // One column; type 5 uses the same class with its column count from resources.
        addSection(new CategoriesSectionBadgesVertical(getContext(), categories, sectionStyle(section), 1,
                presenter::categoryClicked), section.isSticky());
    }

    @Override
    public void addCategoriesSectionBadgesHorizontal(List<Category> categories, CategoriesSection section) {
        // badgesStyle fills in missing button colours and the category button style before the
        // section reads them.
        addSection(new CategoriesSectionBadgesHorizontal(getContext(), categories, badgesStyle(sectionStyle(section)),
                presenter::categoryClicked), section.isSticky());
    }

    @Override
    public void addCategoriesSectionType5(List<Category> categories, CategoriesSection section) {
        addSection(new CategoriesSectionBadgesVertical(getContext(), categories, sectionStyle(section),
                getResources().getInteger(R.integer.e_main_categories_type5_columns), presenter::categoryClicked),
                section.isSticky());
    }

    @Override
    public void addLineSeparatorSection(Style style) {
        addSection(new LineSeparatorSection(getContext(), style), false);
    }

    @Override
    public void addOpenedWithBackground(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                        OpenedCategorySection section) {
        // Uses the small-scroll column count without ratio and never shows the more button.
        addHorizontalGames(category, games, tileType.getItemType(), section, smallScrollColumns(false), false);
    }

    @Override
    public void addOpenedCategoryHorizontalScrollSmall(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                                       OpenedCategorySection section, boolean isAll, boolean withRatio, boolean high) {
        IGameItemView.Type type = tileType.getItemType();
        // Only 10x10 tiles are made taller; with high set, any other tile type stays as given.
        if (high && type == IGameItemView.Type.TILE_10x10) {
            type = IGameItemView.Type.TILE_15x20;
        }
        addHorizontalGames(category, games, type, section, smallScrollColumns(withRatio), isAll);
    }

    @Override
    public void addOpenedCategoryHorizontalScrollBig(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                                     OpenedCategorySection section, boolean isAll) {
        // Parsed as a float, so the resource may hold a fractional column count.
        float columns = Float.parseFloat(getString(R.string.e_main_horizontal_scroll_big_columns));
        addHorizontalGames(category, games, tileType.getItemType(), section, columns, isAll);
    }

    @Override
    public void addOpenedCategoryFixedColumns(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                              OpenedCategorySection section, boolean isAll) {
        addGamesGrid(category, games, tileType.getItemType(), section, fixedColumns, isAll);
    }

    @Override
    public void addOpenedCategoryLayout7(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                         OpenedCategorySection section, float columns) {
        addHorizontalGames(category, games, tileType.getItemType(), section, columns, false);
    }

    @Override
    public void addOpenedCategoryLayout5(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                         OpenedCategorySection section, int maxGames) {
        // For example, with maxGames 6, eight games show the first six plus a more button, while
        // six games show all six and no button.
        boolean isAll = games.size() > maxGames;
        List<LobbyGameInfo> shown = isAll ? games.subList(0, maxGames) : games;
        addGamesGrid(category, shown, tileType.getItemType(), section, layout5Columns, isAll);
    }

    @Override
    public void addSearchSection(Section section) {
        // Queries entered in the search section go to onSearchQueryEntered.
        addSection(new SearchSection(getContext(), sectionStyle(section), this::onSearchQueryEntered), section.isSticky());
    }

    @Override
    public float columnsLayout7Grid1() {
        // Parsed from a string so the value can be fractional; a non-numeric string throws
        // NumberFormatException.
        return Float.parseFloat(getString(R.string.e_main_layout7_grid1_columns));
    }

    @Override
    public float columnsLayout7Grid2() {
        return Float.parseFloat(getString(R.string.e_main_layout7_grid2_columns));
    }

    @Override
    public int gamesInHorizontalScrollSmall() {
        return getResources().getInteger(R.integer.e_main_horizontal_scroll_small_games);
    }

    @Override
    public int gamesInHorizontalScrollBig() {
        return getResources().getInteger(R.integer.e_main_horizontal_scroll_big_games);
    }

    @Override
    public int gamesInFixedColumnsCategory() {
        return getResources().getInteger(R.integer.e_main_fixed_columns_games);
    }

    @Override
    public int gamesInGridLayout5() {
        return getResources().getInteger(R.integer.e_main_grid_layout5_games);
    }

    // ---------------------------------------------------------------------------------------------
    // Sections
    // ---------------------------------------------------------------------------------------------

    private void addSection(com.bralevo.unified.recycler.Section<? extends BaseViewHolder> section, boolean sticky) {
        // Every section passes through here in call order, so the list order follows the
        // presenter's calls.
        adapter.addSection(section, sticky);
    }

    private void addHorizontalGames(final Category category, final List<LobbyGameInfo> games, IGameItemView.Type type,
                                    OpenedCategorySection section, float columns, boolean showMore) {
        // The section style also yields the tile style. With showMore set, the more button reports
        // this category and games list to the presenter.
        Style style = sectionStyle(section);
        addSection(new HorizontalGamesSection(getContext(), getMiddle(), category.getName(), games, type, tileStyle(style),
                style, columns, section.getStyleId(), gameItemCallback, showMore,
                () -> presenter.onMoreClicked(category, games)), section.isSticky());
    }

    private void addGamesGrid(final Category category, final List<LobbyGameInfo> games, IGameItemView.Type type,
                              OpenedCategorySection section, int columns, boolean showMore) {
        Style style = sectionStyle(section);
        // Adds two sections: the title, which carries the more button and the section's
        // stickiness, and then the grid, which is never sticky. This order puts the title above
        // its games.
        addSection(new CategoryTitleSection(getContext(), category.getName(), style, showMore,
                () -> presenter.onMoreClicked(category, games)), section.isSticky());
        addSection(new GridGamesSection(getContext(), getMiddle(), games, gameItemCallback, tileStyle(style),
                new TilesConfig(type, columns), section.getStyleId()), false);
    }

    private float smallScrollColumns(boolean withRatio) {
        // withRatio reads the layout-5 string as an unrounded float, so "2.5" keeps its half
        // column here, whereas layout5Columns rounds the same value to 3.
        return Float.parseFloat(getString(withRatio ? R.string.open_category_layout_5
                : R.string.opened_category_horizontal_scroll_small_columns));
    }

    /**
     * The style the layout gives the section: the lobby style named by its style id, else the style
     * the section carries itself.
     */
    private Style sectionStyle(Section section) {
        Style style = lobbyRepository().getStyles().get(section.getStyleId());
        return style != null ? style : section.getSectionStyle();
    }

    /**
     * The tile style named by the section style, else the one named by the main screen's style.
     */
    private Style tileStyle(Style sectionStyle) {
        LobbyRepository repository = lobbyRepository();
        Style tileStyle = null;
        // Null is checked at each level, so a section style without properties still reaches the
        // screen-level fallback.
        if (sectionStyle != null && sectionStyle.getProperties() != null && sectionStyle.getProperties().getGameTileStyle() != null) {
            tileStyle = repository.getStyles().get(sectionStyle.getProperties().getGameTileStyle());
        }
        if (tileStyle == null) {
            Style screenStyle = repository.getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);
            if (screenStyle != null && screenStyle.getProperties() != null && screenStyle.getProperties().getGameTileStyle() != null) {
                tileStyle = repository.getStyles().get(screenStyle.getProperties().getGameTileStyle());
            }
        }
        // Null when neither the section style nor the screen style names a style found in the
        // repository.
        return tileStyle;
    }

    private Style categoryItemStyle(Style sectionStyle) {
        // A null section style goes straight to the fallback. Otherwise its button:category
        // content style is used when present, else a Style built from the section style.
        Style itemStyle = sectionStyle != null ? sectionStyle.getContentStyle(STYLE_CATEGORY_BUTTON) : null;
        return itemStyle != null ? itemStyle : new Style(sectionStyle);
    }

    /**
     * The horizontal badges read button colours and a category button style; missing ones are
     * filled in as empty so the badges keep their own look.
     */
    private Style badgesStyle(Style sectionStyle) {
        // The missing parts are added to a new Style built from the section style, not to the
        // style passed in.
        Style style = new Style(sectionStyle);
        if (style.getProperties() == null) {
            style.setProperties(new Properties());
        }
        if (style.getProperties().getButtonColors() == null) {
            style.getProperties().setButtonColors(new OrderedJSONObject<String>());
        }
        if (style.getContentStyle(STYLE_CATEGORY_BUTTON) == null) {
            style.addContentStyle(STYLE_CATEGORY_BUTTON, new Style());
        }
        return style;
    }

    private boolean isLoggedIn() {
        // Passed on as a plain boolean, so a section sees the login state at the moment it was
        // built.
        return getMiddle().getUserService().getUserState().isLoggedIn;
    }

    private LobbyRepository lobbyRepository() {
        return getMiddle().getLobbyRepository();
    }

    /**
     * Euclid's algorithm: when y reaches 0, x holds the greatest common divisor of a and b.
     */
    private static int lcm(int a, int b) {
        int x = a;
        int y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        // Dividing before multiplying keeps the intermediate value small. For example, lcm(4, 6):
        // x steps 4, 6, 4, 2, so the result is 4 / 2 * 6 = 12.
        return a / x * b;
    }
}
