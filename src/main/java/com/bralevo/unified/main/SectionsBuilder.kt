/*
 * Renders the lobby's main screen by walking the configured sections in order, calling the
 * matching view method for each, and appending a footer. Each section's type, and then its style
 * id, selects a private helper. Helpers report whether anything was added, and only added sections
 * update the last-added type that suppresses back-to-back separators. Category game lists are
 * always read through AutoRearranging, which buildSections may first run over the sections unless
 * the feature config disables it. Styles and the AutoRearranging instance are obtained once at
 * construction and reused on every call.
 */
package com.bralevo.unified.main

import com.bralevo.game.GameLayer
import com.bralevo.middle.lobby.LobbyRepository
import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.CategoriesSection
import com.bralevo.middle.model.config.lobby.GameTourSection
import com.bralevo.middle.model.config.lobby.LobbyStyles
import com.bralevo.middle.model.config.lobby.OpenedCategorySection
import com.bralevo.middle.model.config.lobby.PromotionsSection
import com.bralevo.middle.model.config.lobby.Section
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.categories.gameicons.CategoryRecord
import com.bralevo.unified.main.openedcategory.gametile.GameTileType

class SectionsBuilder(
    private val view: MainScreenContract.View,
    private val lobbyRepository: LobbyRepository,
    private val settings: Settings,
    private val gameLayer: GameLayer
) {
    /**
     * Fetched once at construction and used only for separator style lookups.
     */
    private val styles: LobbyStyles = lobbyRepository.getStyles()
    /**
     * The same instance serves the rearranging step in buildSections and every category game
     * lookup in games().
     */
    private val autoRearranging: AutoRearranging = AutoRearranging(gameLayer, lobbyRepository.getFeatureConfig())

    fun buildSections(
        sections: List<Section>
    ) {
        // Rearranging runs before any section is rendered, so every helper that reads games does
        // so afterwards.
        if (!lobbyRepository.getFeatureConfig().isGamesAutoRearrangingDisabled) {
            autoRearranging.rearrangeGames(sections)
        }
        // The configure button is added ahead of all sections, with its closed state taken from
        // settings.
        if (lobbyRepository.getFeatureConfig().isLayoutManagerEnabled) {
            view.addAppConfigureButton(settings.isAppConfigureButtonClosed)
        }
        // Starts empty, so a leading separator is always allowed.
        var lastAddedSectionType = ""
        // Sections of type "menu"/"category_menu", "category_grid", "game_tour_view" and
        // "promotion_grid" must be the matching Section subclass, since the casts throw
        // ClassCastException otherwise. Unknown types add nothing.
        sections.forEach { section ->
            val added: Boolean = when (section.type) {
                "other_apps" -> {
                    view.addMoreAppsSection()
                    true
                }
                "menu", "category_menu" -> addCategoriesMenu(section as CategoriesSection)
                "view" -> addView(section)
                "category_grid" -> addOpenedCategory(section as OpenedCategorySection)
                "game_tour_view" -> {
                    // Game tours always count as added, whatever the lookup returns.
                    addGameTour(section as GameTourSection)
                    true
                }
                "promotion_grid" -> addPromotion(section as PromotionsSection)
                "separator" ->
                    if (lastAddedSectionType != "separator") {
                        // Skipped or unrendered sections do not reset the last type, so the
                        // sequence separator, unknown type, separator draws only one line.
                        addLineSeparatorSection(section)
                    } else {
                        false
                    }
                else -> false
            }
            if (added) {
                lastAddedSectionType = section.type
            }
        }
        // The footer is appended even when the list is empty or nothing was added.
        view.addFooter()
    }

    private fun addGameTour(section: GameTourSection) {
        view.addGameTour(lobbyRepository.getGameTourConfig().getGameTour(section.getGameTourId()))
    }

    /**
     * Returns false for a null or unknown style id. The layout_1 id and the three vertical badge
     * ids fall through to the final return true, while the other known ids return true directly.
     */
    private fun addCategoriesMenu(categoriesSection: CategoriesSection): Boolean {
        val styleId: String = categoriesSection.styleId ?: return false
        when (styleId) {
            "grid_game:categories_menu_layout_1" -> addCategoriesTable(categoriesSection)
            "grid_game:categories_menu_layout_2_type_2" -> {
                addCategoriesWithGameIcons(categoriesSection)
                return true
            }
            "grid_game:categories_menu_layout_2_type_1" -> {
                addCategoriesHorizontalScrollWithGameIcons(categoriesSection)
                return true
            }
            "grid_game:categories_menu_layout_5" -> {
                addCategoriesType5(categoriesSection)
                return true
            }
            "grid_game:categories_menu_layout_7" -> {
                addCategoriesBadgesHorizontal(categoriesSection)
                return true
            }
            "grid_game:categories_menu_badges_vertical_big",
            "grid_game:categories_menu_badges_vertical_small",
            "grid_game:categories_menu_layout_6" -> addCategoriesBadgesVertical(categoriesSection)
            else -> return false
        }
        return true
    }

    /**
     * Renders only when the category resolves, has at least one game, and has a known style id.
     * Otherwise the method returns false.
     */
    private fun addOpenedCategory(openedCategorySection: OpenedCategorySection): Boolean {
        var isRendered = false
        val category: Category? = gameLayer.getCategory(openedCategorySection.categoryId)
        if (category != null) {
            val games: List<LobbyGameInfo> = games(category)
            if (games.isNotEmpty()) {
                // The return false below is a non-local return from addOpenedCategory, because
                // apply is inline, so an unknown style never reaches isRendered = true.
                openedCategorySection.styleId?.apply {
                    // grid_layout_1 and grid_layout_3 differ only in the high flag, and
                    // grid_layout_3_with_ratio sets withRatio instead. The layout_7 types 1 and 2
                    // differ only in the column count the view supplies.
                    when (this) {
                        "grid_game:grid_layout_1" -> addOpenedCategoryHorizontalScrollSmall(openedCategorySection, category, games, false, false)
                        "grid_game:grid_layout_4" -> addOpenedCategoryFixedColumns(openedCategorySection, category, games)
                        "grid_game:grid_layout_5" -> addOpenedCategoryLayout5(openedCategorySection, category, games)
                        "grid_game:grid_layout_6" -> addOpenedCategoryHorizontalScrollBig(openedCategorySection, category, games)
                        "grid_game:grid_layout_3" -> addOpenedCategoryHorizontalScrollSmall(openedCategorySection, category, games, false, true)
                        "grid_game:grid_layout_3_with_ratio" -> addOpenedCategoryHorizontalScrollSmall(openedCategorySection, category, games, true, false)
                        "grid_game:grid_layout_7_type_1" -> addOpenedCategoryLayout7(openedCategorySection, view.columnsLayout7Grid1(), category, games)
                        "grid_game:grid_layout_7_type_2" -> addOpenedCategoryLayout7(openedCategorySection, view.columnsLayout7Grid2(), category, games)
                        "grid_game:grid_layout_7_type_3" -> addOpenedCategoryWithBackground(openedCategorySection, category, games)
                        else -> return false
                    }
                    isRendered = true
                }
            }
        }
        return isRendered
    }

    private fun addPromotion(promotionsSection: PromotionsSection): Boolean {
        val styleId: String = promotionsSection.styleId ?: return false
        // Only the four listed promotion ids render. The view then receives the section's own
        // style id and promotion id.
        return when (styleId) {
            "promotion_banners:promotion_1",
            "promotion_banners:promotion_2",
            "promotion_banners:promotion_3",
            "promotion_banners:promotion_4" -> {
                addPromotionsSection(promotionsSection)
                true
            }
            else -> false
        }
    }

    private fun addPromotionsSection(openedCategorySection: PromotionsSection) {
        view.addPromotionsSection(openedCategorySection.getStyleId(), openedCategorySection.getPromotionId())
    }

    /**
     * Ids that gameLayer cannot resolve are dropped before the table is shown.
     */
    private fun addCategoriesTable(categoriesSection: CategoriesSection) {
        val categories: List<String> = categoriesSection.categories
        view.addCategoriesSectionTable(fromCategoryIds(categories), categoriesSection)
    }

    private fun addCategoriesHorizontalScrollWithGameIcons(categoriesSection: CategoriesSection) {
        // Ignores the section's own category list and asks the repository with argument 1, the
        // same call the badge and type 5 layouts make.
        val categories = lobbyRepository.getCategories(1)

        val categoryRecords: MutableList<CategoryRecord> = ArrayList()
        for (category in categories) {
            // Each record carries at most three games, cut from the rearranged list.
            val games = games(category, 3)
            categoryRecords.add(CategoryRecord(category, games))
        }
        view.addCategoriesSectionHorizontalScrollWithGameIcons(
            categoryRecords, categoriesSection)
    }

    private fun addCategoriesWithGameIcons(categoriesSection: CategoriesSection) {
        val categories: List<String> = categoriesSection.categories
        val categoryRecords: MutableList<CategoryRecord> = ArrayList()
        for (category in fromCategoryIds(categories)) {
            categoryRecords.add(CategoryRecord(category, games(category, 3)))
        }
        view.addCategoriesSectionWithGameIcons(categoryRecords, categoriesSection)
    }

    private fun addCategoriesBadgesVertical(categoriesSection: CategoriesSection) {
        view.addCategoriesSectionBadgesVertical(lobbyRepository.getCategories(1), categoriesSection)
    }

    private fun addCategoriesBadgesHorizontal(categoriesSection: CategoriesSection) {
        view.addCategoriesSectionBadgesHorizontal(lobbyRepository.getCategories(1), categoriesSection)
    }

    private fun addCategoriesType5(section: CategoriesSection) {
        view.addCategoriesSectionType5(lobbyRepository.getCategories(1), section)
    }

    /**
     * A style id missing from styles yields null, which is still passed to the view, so a
     * separator always counts as added.
     */
    private fun addLineSeparatorSection(section: Section): Boolean {
        val style: Style? = styles[section.styleId]
        view.addLineSeparatorSection(style)
        return true
    }

    private fun addOpenedCategoryWithBackground(section: OpenedCategorySection,
                                                category: Category, games: List<LobbyGameInfo>) {
        val tileType = GameTileType.fromTileId(section.tileId)
        view.addOpenedWithBackground(category, games, tileType, section)
    }

    private fun addOpenedCategoryHorizontalScrollSmall(section: OpenedCategorySection,
                                                       category: Category, games: List<LobbyGameInfo>, withRatio: Boolean, high: Boolean) {
        // isAll is true when there are more games than the view's small-scroll count, yet the full
        // list is still passed. For example, a count of 8 with 12 games gives isAll true and all
        // 12 games.
        val isAll = games.size > view.gamesInHorizontalScrollSmall()
        val tileType = GameTileType.fromTileId(section.tileId)
        view.addOpenedCategoryHorizontalScrollSmall(category, games, tileType, section, isAll, withRatio, high)
    }

    private fun addOpenedCategoryHorizontalScrollBig(section: OpenedCategorySection,
                                                     category: Category, games: List<LobbyGameInfo>) {
        val isAll = games.size > view.gamesInHorizontalScrollBig()
        val tileType = GameTileType.fromTileId(section.tileId)
        view.addOpenedCategoryHorizontalScrollBig(category, games, tileType, section, isAll)
    }

    private fun addOpenedCategoryFixedColumns(section: OpenedCategorySection,
                                              category: Category, games: List<LobbyGameInfo>) {
        // Unlike the scroll layouts, the list is cut here. With a limit of 6 and 10 games, the
        // view gets the first 6 and isAll true. With exactly 6 games, isAll is false and all 6 are
        // kept.
        val limit = view.gamesInFixedColumnsCategory()
        val isAll = games.size > limit
        val finalGames = if (isAll) games.subList(0, limit) else games
        val tileType = GameTileType.fromTileId(section.tileId)
        view.addOpenedCategoryFixedColumns(category, finalGames, tileType, section, isAll)
    }

    private fun addOpenedCategoryLayout7(section: OpenedCategorySection,
                                         columns: Float, category: Category, games: List<LobbyGameInfo>) {
        val tileType = GameTileType.fromTileId(section.tileId)
        view.addOpenedCategoryLayout7(category, games, tileType, section, columns)
    }

    private fun addOpenedCategoryLayout5(section: OpenedCategorySection,
                                         category: Category, games: List<LobbyGameInfo>) {
        val tileType = GameTileType.fromTileId(section.tileId)
        // The layout 5 game count comes from the view and is passed alongside the full list.
        view.addOpenedCategoryLayout5(category, games, tileType, section, view.gamesInGridLayout5())
    }

    /**
     * Only "style:search" and "more_apps:more_apps_" are handled. A "view" section with any other
     * or a null style id adds nothing.
     */
    private fun addView(section: Section): Boolean {
        val styleId: String = section.styleId ?: return false
        return when (styleId) {
            "style:search" -> {
                view.addSearchSection(section)
                true
            }
            "more_apps:more_apps_" -> {
                view.addMoreAppsSection()
                true
            }
            else -> false
        }
    }

    /**
     * Keeps the order of the ids and skips any id whose category is null. Duplicate ids give
     * duplicate entries.
     */
    private fun fromCategoryIds(ids: List<String>): List<Category> {
        val categories = mutableListOf<Category>()
        for (id in ids) {
            val category = gameLayer.getCategory(id)
            category?.apply { categories.add(this) }
        }
        return categories
    }

    /**
     * With 5 games and a limit of 3, the first 3 are returned, while 2 games are returned
     * unchanged. subList is a view onto the list from games(category).
     */
    private fun games(category: Category, limit: Int): List<LobbyGameInfo> {
        var games = games(category)
        if (games.size > limit) {
            games = games.subList(0, limit)
        }
        return games
    }

    /**
     * Every game list in this class comes from this call, so all layouts show games in the order
     * AutoRearranging returns.
     */
    private fun games(category: Category): List<LobbyGameInfo> {
        return autoRearranging.getCategoryGames(category)
    }
}
