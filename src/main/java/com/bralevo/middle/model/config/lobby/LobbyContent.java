/*
 * Maps the lobby layout's "kind:name" keys onto the home sections, the header sections and the
 * navigation, and each getter asks the stored object for its ordered list, falling back to an
 * empty list when the key was absent. resolveSectionClass picks the Section subclass for a
 * section's type string.
 */
package com.bralevo.middle.model.config.lobby;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.config.lobby.style.NavigationStyle;
import com.bralevo.unified.commons.model.OrderedJSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the lobby layout: the sections of the home screen, the sub-header sections and the
 * header navigation.
 */
public class LobbyContent {

    @SerializedName("sections:home")
    private SectionsSortedMap sections;

    @SerializedName("sections:header")
    private HeaderSections header;

    @SerializedName("navigation:navigation_")
    private OrderedJSONObject<NavigationStyle> navigation;

    @SerializedName("boolean:fixed_categories_bar")
    private boolean fixedCategoriesBar;

    /**
     * The section class for a section's "string:type"; unknown types stay plain sections.
     */
    public static Class<? extends Section> resolveSectionClass(String sectionType, String styleId) {
        // A switch on a null String throws NullPointerException, so null is handled before the
        // switch.
        if (sectionType == null) {
            return Section.class;
        }
        switch (sectionType) {
            case "menu":
            case "category_menu":
                return CategoriesSection.class;
            case "category_grid":
                return OpenedCategorySection.class;
            case "game_tour_view":
                return GameTourSection.class;
            case "promotion_grid":
                return PromotionsSection.class;
            // Any other type, a misspelled one included, falls back to the plain Section class.
            default:
                return Section.class;
        }
    }

    public List<Section> getSections() {
        // getOrderedSections builds a new list on each call and the null case returns a new empty
        // list, so callers may change the result without touching the config.
        return sections != null ? sections.getOrderedSections() : new ArrayList<Section>();
    }

    public List<Section> getHeader() {
        return header != null ? header.getOrderedSections() : new ArrayList<Section>();
    }

    public List<NavigationStyle> getNavigation() {
        return navigation != null ? navigation.getOrderedContent() : new ArrayList<NavigationStyle>();
    }

    public boolean fixedCategoriesBar() {
        return fixedCategoriesBar;
    }
}
