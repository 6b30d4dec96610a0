/*
 * Pairs a page id with the list of its tooltips, both fixed at construction. The list is stored
 * and returned as given, with no copy and no null check.
 */
package com.bralevo.ngm.games.common.core.model.tutorial;

import java.util.List;

/**
 * One page of the game tutorial with its tooltips.
 */
public class TutorialPage {

    private final String pageId;
    private final List<TutorialTooltip> tooltips;

    public TutorialPage(String pageId, List<TutorialTooltip> tooltips) {
        this.pageId = pageId;
        this.tooltips = tooltips;
    }

    public String getPageId() {
        return pageId;
    }

    public List<TutorialTooltip> getTooltips() {
        return tooltips;
    }
}
