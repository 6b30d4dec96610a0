package com.bralevo.ngm.games.common4.core.model.config;

/**
 * The configuration a commons 4 game is built with.
 */
public class GameConfiguration {

    private LoadingConfig loading = new LoadingConfig();
    private String cheatsSplitPattern;
    private String cheatsValidationPattern;

    public LoadingConfig getLoading() {
        return loading;
    }

    public void setLoading(LoadingConfig loading) {
        this.loading = loading;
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
}
