/*
 * Declares the three roles of the lobby main screen. The view is cleared and then filled by add
 * calls, one per layout section, and also reports sizes read from resources. The presenter
 * receives the taps the sections report. The navigator opens the screens those taps lead to.
 * MainScreenFragment implements View, forwards section taps to Presenter, and calls
 * showMoreAppsScreen on the Navigator directly.
 */
package com.bralevo.unified.main;

import android.content.Context;

import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.CategoriesSection;
import com.bralevo.middle.model.config.lobby.OpenedCategorySection;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.common.IPresenterWithGameItem;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.main.categories.gameicons.CategoryRecord;
import com.bralevo.unified.main.openedcategory.gametile.GameTileType;
import com.bralevo.unified.ui.IView;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract of the lobby's main screen: a list of sections built from the current layout.
 */
public final class MainScreenContract {

    /**
     * No instances: the class only groups the three interfaces.
     */
    private MainScreenContract() {
        //hidden
    }

    /**
     * Implemented by MainScreenFragment, where each add call appends one or more sections to the
     * end of the list, so the list order is the call order.
     */
    public interface View extends IView {

        Context getContext();

        /**
         * Removes every section, before the screen is built again.
         */
        void clearVisualState();

        /**
         * Plays the appearance animation when the sections are shown for the first time.
         */
        void animateAppearanceIfNeeded();

        /**
         * Expands the header as well as scrolling the list back to its first section.
         */
        void scrollContentUp();

        /**
         * Shows the message in an alert with a single OK button.
         */
        void showMessageDialog(String message);

        /**
         * closed gives the button's starting state: folded down to its handle when true.
         */
        void addAppConfigureButton(boolean closed);

        /**
         * The section is placed at once and filled in when the app list loads.
         */
        void addMoreAppsSection();

        void addFooter();

        /**
         * @param gameTour null when the layout names an unknown tour; nothing is shown then
         */
        void addGameTour(GameTourModel gameTour);

        /**
         * styleId picks the banner view type, and together with promotionId it selects which
         * banners are loaded.
         */
        void addPromotionsSection(String styleId, String promotionId);

        /**
         * Falls back to vertical badges when the style lacks what the table needs to paint.
         */
        void addCategoriesSectionTable(List<Category> categories, CategoriesSection section);

        void addCategoriesSectionHorizontalScrollWithGameIcons(List<CategoryRecord> categories, CategoriesSection section);

        void addCategoriesSectionWithGameIcons(List<CategoryRecord> categories, CategoriesSection section);

        void addCategoriesSectionBadgesVertical(List<Category> categories, CategoriesSection section);

        void addCategoriesSectionBadgesHorizontal(List<Category> categories, CategoriesSection section);

        /**
         * Vertical badges, with the column count taken from resources.
         */
        void addCategoriesSectionType5(List<Category> categories, CategoriesSection section);

        void addLineSeparatorSection(Style style);

        void addOpenedWithBackground(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                     OpenedCategorySection section);

        /**
         * withRatio switches to the layout-5 column count. high turns 10x10 tiles into 15x20
         * tiles. isAll shows the more button.
         */
        void addOpenedCategoryHorizontalScrollSmall(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                                    OpenedCategorySection section, boolean isAll, boolean withRatio, boolean high);

        void addOpenedCategoryHorizontalScrollBig(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                                  OpenedCategorySection section, boolean isAll);

        void addOpenedCategoryFixedColumns(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                           OpenedCategorySection section, boolean isAll);

        /**
         * columns is used as given, for example a value from columnsLayout7Grid1 or
         * columnsLayout7Grid2.
         */
        void addOpenedCategoryLayout7(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                      OpenedCategorySection section, float columns);

        /**
         * Shows at most maxGames games. When the list is longer, only the first maxGames are
         * shown, along with a more button.
         */
        void addOpenedCategoryLayout5(Category category, List<LobbyGameInfo> games, GameTileType tileType,
                                      OpenedCategorySection section, int maxGames);

        void addSearchSection(Section section);

        /**
         * Tiles visible at once in grid_layout_7 type 1 rows; fractional so the next tile peeks in.
         */
        float columnsLayout7Grid1();

        /**
         * Same kind of value as columnsLayout7Grid1, read from a separate string resource.
         */
        float columnsLayout7Grid2();

        /**
         * These counts are integer resources, so they can differ by screen configuration.
         */
        int gamesInHorizontalScrollSmall();

        int gamesInHorizontalScrollBig();

        int gamesInFixedColumnsCategory();

        int gamesInGridLayout5();
    }

    /**
     * Also acts as the header presenter and the game-item presenter; MainScreenFragment wraps it
     * in one game callback shared by all game sections.
     */
    public interface Presenter extends HeaderContract.Presenter, IPresenterWithGameItem {

        void categoryClicked(Category category);

        /**
         * games is the list the tapped section was built with.
         */
        void onMoreClicked(Category category, List<LobbyGameInfo> games);

        void promotionBannerClicked(PromotionItem promotionItem);

        void promotionsMoreButtonClicked();

        void appConfigureButtonClicked();

        /**
         * isClosed is the state after the toggle.
         */
        void appConfigureButtonStateChanged(boolean isClosed);

        /**
         * A tap on an app of the more-apps section.
         */
        void onItemClick(AppInfo appModel, DownloadItem downloadItem);

        void onProgressClick(DownloadItem downloadItem);

        void onMoreInfoClicked(String url);

        void onGameTourClicked(GameTourModel gameTour);

        void onShowGameToutInfoClicked();
    }

    /**
     * Where the presenter's taps lead; the fragment also calls showMoreAppsScreen directly from
     * the more-apps section.
     */
    public interface Navigator extends ICommonNavigator {

        void openCategory(Category category);

        void openCategory(Category category, ArrayList<LobbyGameInfo> games);

        void openImsPage(UrlType urlType, String title);

        void openAppConfigure();

        void openGameTour(GameTourModel gameTour);

        void showMoreAppsScreen();
    }
}
