package com.bralevo.middle.suggestedgames;

import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.List;

/**
 * Fills the recently played games up with games the player may like.
 */
public interface SuggestedGames {

    /**
     * The recently played games, followed by suggested games (marked as suggested) when
     * suggestions are enabled and fewer games were played than the list holds.
     */
    List<LobbyGameInfo> getMergedGamesList(List<LobbyGameInfo> recentlyPlayed);
}
