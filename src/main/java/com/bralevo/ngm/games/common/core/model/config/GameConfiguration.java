package com.bralevo.ngm.games.common.core.model.config;

import com.bralevo.ngm.games.common.core.model.tutorial.TutorialPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration a game is built with.
 */
public class GameConfiguration {

    private final List<TutorialPage> tutorialPages;

    public GameConfiguration(List<TutorialPage> tutorialPages) {
        this.tutorialPages = tutorialPages != null ? tutorialPages : new ArrayList<TutorialPage>();
    }

    /**
     * In the order the tutorial shows them; empty when the game has no tutorial.
     */
    public List<TutorialPage> getTutorialPages() {
        return tutorialPages;
    }
}
