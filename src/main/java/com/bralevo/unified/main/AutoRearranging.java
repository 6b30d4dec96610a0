/*
 * Reorders the games of each opened category grid so that games already among the first eight of
 * an earlier grid move to the end of later grids, which lets each grid lead with different games.
 * rearrangeGames rebuilds the shared sectionGamesMap from the lobby sections. It stores a primary
 * section unchanged, then checks each other grid against every section already stored.
 * getCategoryGames then serves the reordered list from that map, or falls back to the game layer's
 * list. Both methods skip the reordering when the feature config disables auto rearranging, and
 * rearrangeGames must run first for getCategoryGames to return reordered lists.
 */
package com.bralevo.unified.main;

import com.bralevo.game.GameLayer;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.FeatureConfig;
import com.bralevo.middle.model.config.lobby.OpenedCategorySection;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AutoRearranging {
    /**
     * Only this many leading games of a section count as visible, and only their ids push
     * duplicates down in later sections.
     */
    private final static int NUMBER_OF_REARRANGED_GAMES = 8;
    /**
     * Keyed by category id in insertion order, so iterating it visits the primary section first
     * and then the others in section order; a repeated id replaces the value but keeps its first
     * position.
     */
    private final Map<String, SectionGames> sectionGamesMap = new LinkedHashMap<>();
    private final GameLayer gameLayer;
    private final FeatureConfig featureConfig;

    AutoRearranging(GameLayer gameLayer, FeatureConfig featureConfig) {
        this.gameLayer = gameLayer;
        this.featureConfig = featureConfig;
    }

    /**
     * Returns the list object stored in the map rather than a copy, so a caller that changes it
     * changes the stored order.
     */
    List<LobbyGameInfo> getCategoryGames(Category category) {
        return !featureConfig.isGamesAutoRearrangingDisabled() && sectionGamesMap.containsKey(category.getId()) ?
                sectionGamesMap.get(category.getId()).games : gameLayer.getLobbyGames(category);
    }

    void rearrangeGames(List<Section> sections) {
        if (!featureConfig.isGamesAutoRearrangingDisabled()) {
            // Clearing first drops results from an earlier layout, so categories no longer shown
            // fall back to the game layer.
            sectionGamesMap.clear();

            List<OpenedCategorySection> openedCategorySections = getOpenedCategorySections(sections);
            if (!openedCategorySections.isEmpty()) {
                OpenedCategorySection primarySection = findPrimarySection(openedCategorySections);
                if(primarySection != null) {
                    // The primary section is stored without reordering, so its order is kept as
                    // the game layer gives it.
                    SectionGames primarySectionGames = initSectionGames(getSectionGames(primarySection));
                    sectionGamesMap.put(primarySection.getCategoryId(), primarySectionGames);

                    // Example: primary A shows games 1..8, and B holds [3, 1, 11, 12]; ids 3 and 1
                    // are visible in A, so B becomes [11, 12, 3, 1].
                    for (OpenedCategorySection section : openedCategorySections) {
                        // This is a reference comparison, so only the primary object itself is
                        // skipped; another section with the same category id is still processed.
                        if (section != primarySection) {
                            SectionGames sectionToRearrange = initSectionGames(getSectionGames(section));

                            // rearrangeSection refreshes sectionToRearrange's visible set after
                            // each pass, so a later pass can push down games that an earlier pass
                            // moved into view.
                            for (SectionGames rearrangedSection : sectionGamesMap.values()) {
                                rearrangeSection(rearrangedSection, sectionToRearrange);
                            }

                            sectionGamesMap.put(section.getCategoryId(), sectionToRearrange);
                        }
                    }
                }
            }
        }
    }

    private List<OpenedCategorySection> getOpenedCategorySections(List<Section> sections) {
        List<OpenedCategorySection> openedCategorySections = new ArrayList<>();
        for (Section section : sections) {
            // Only "category_grid" sections are kept, and the cast relies on that type always
            // being an OpenedCategorySection.
            if (section.getType().equals("category_grid")) {
                openedCategorySections.add((OpenedCategorySection) section);
            }
        }
        return openedCategorySections;
    }

    private OpenedCategorySection findPrimarySection(List<OpenedCategorySection> sections) {
        if (!sections.isEmpty()) {
            for (OpenedCategorySection section : sections) {
                // A "recently_played" grid, matched without regard to case, takes precedence as
                // primary; otherwise the first grid is used.
                if (section.getCategoryId().equalsIgnoreCase("recently_played")) {
                    return section;
                }
            }

            return sections.get(0);
        }

        return null;
    }

    private List<LobbyGameInfo> getSectionGames(OpenedCategorySection section) {
        Category category = gameLayer.getCategory(section.getCategoryId());
        // An unknown category id yields an empty list, so that section still gets a map entry,
        // with no games.
        return category == null ? Collections.emptyList() : gameLayer.getLobbyGames(category);
    }

    private SectionGames initSectionGames(List<LobbyGameInfo> games) {
        SectionGames sectionGames = new SectionGames();
        sectionGames.games.addAll(games);
        sectionGames.updateVisibleGames();
        return sectionGames;
    }

    /**
     * The partition is stable: games whose ids are visible in rearrangedSection go to the end, and
     * each group keeps its relative order.
     */
    private void rearrangeSection(SectionGames rearrangedSection, SectionGames sectionToRearrange) {
        List<LobbyGameInfo> rearrangedGames = new ArrayList<>();

        // The list of games that will be rearranged - become hide, as those games already visible in rearranged section
        List<LobbyGameInfo> gamesToBeHide = new ArrayList<>();

        for (LobbyGameInfo gameInfo : sectionToRearrange.games) {
            if (rearrangedSection.visibleGames.contains(gameInfo.getId())) {
                gamesToBeHide.add(gameInfo);
            } else {
                rearrangedGames.add(gameInfo);
            }
        }

        sectionToRearrange.games.clear();
        sectionToRearrange.games.addAll(rearrangedGames);
        sectionToRearrange.games.addAll(gamesToBeHide);
        sectionToRearrange.updateVisibleGames();
    }

    private static class SectionGames {
        /**
         * Games of specific section in display order
         */
        private final List<LobbyGameInfo> games = new ArrayList<>();

        /**
         * Represent list of ids of games that will be shown in specific section
         */
        private final Set<String> visibleGames = new HashSet<>();

        void updateVisibleGames() {
            visibleGames.clear();

            // min covers sections with fewer than eight games; an empty section yields an empty
            // set.
            for (int i = 0; i < Math.min(games.size(), NUMBER_OF_REARRANGED_GAMES); i++) {
                visibleGames.add(games.get(i).getId());
            }
        }
    }
}
