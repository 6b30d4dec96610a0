package com.bralevo.ngm.games.common.core.model.config;

import com.bralevo.ngm.games.common.core.model.tutorial.TutorialPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration a game is built with.
 */
public class GameConfiguration {

    private final List<TutorialPage> tutorialPages;
    private String cheatsSplitPattern;
    private String cheatsValidationPattern;
    private List<Long> coinSizes = new ArrayList<>();

    public GameConfiguration(List<TutorialPage> tutorialPages) {
        this.tutorialPages = tutorialPages != null ? tutorialPages : new ArrayList<TutorialPage>();
    }

    /**
     * In the order the tutorial shows them; empty when the game has no tutorial.
     */
    public List<TutorialPage> getTutorialPages() {
        return tutorialPages;
    }

    /**
     * The regex that splits a typed cheat into parts; null keeps it whole.
     */
    public String getCheatsSplitPattern() {
        return cheatsSplitPattern;
    }

    public void setCheatsSplitPattern(String pattern) {
        cheatsSplitPattern = pattern;
    }

    /**
     * The regex every cheat part must match; null accepts any.
     */
    public String getCheatsValidationPattern() {
        return cheatsValidationPattern;
    }

    public void setCheatsValidationPattern(String pattern) {
        cheatsValidationPattern = pattern;
    }

    /**
     * The chip values (in cents) of offline play.
     */
    public List<Long> getCoinSizes() {
        return coinSizes;
    }

    public void setCoinSizes(List<Long> coinSizes) {
        this.coinSizes = coinSizes;
    }
}
