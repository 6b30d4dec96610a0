/*
 * Tops up a recently played list with suggested lobby games. Candidates go into an
 * insertion-ordered map keyed by game id: first the games of each played game's categories, then
 * the whole lobby. Played games are then removed, and flagged copies are appended until the limit
 * is reached.
 */
package com.bralevo.middle.suggestedgames;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.FeatureConfig;
import com.bralevo.middle.recentlyplayed.RecentlyPlayedImpl;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggests games of the categories of the recently played games first, in category order, then
 * the other lobby games, until the list holds RecentlyPlayedImpl.DEFAULT_RECENTLY_PLAYED_LIMIT
 * games. Suggested games are copies, so the lobby games shown elsewhere stay unmarked.
 */
public class SuggestedGamesImpl implements SuggestedGames {

    private final GamesRepository gamesRepository;
    private final Repository repository;

    public SuggestedGamesImpl(GamesRepository gamesRepository, Repository repository) {
        this.gamesRepository = gamesRepository;
        this.repository = repository;
    }

    @Override
    public List<LobbyGameInfo> getMergedGamesList(List<LobbyGameInfo> recentlyPlayed) {
        // Copying the input means the caller's list is never changed; the early return hands back
        // this copy untouched.
        List<LobbyGameInfo> result = new ArrayList<>(recentlyPlayed);
        FeatureConfig featureConfig = repository.getFeatureConfig();
        int limit = RecentlyPlayedImpl.DEFAULT_RECENTLY_PLAYED_LIMIT;
        // A missing feature config counts as disabled. A list already at or over the limit is
        // returned as is, not trimmed.
        if (featureConfig == null || !featureConfig.isSuggestedGamesEnabled() || result.size() >= limit) {
            return result;
        }

        // LinkedHashMap keeps first-seen order, so category games come before the rest of the
        // lobby, and a game met twice keeps its first position.
        Map<String, LobbyGameInfo> candidates = new LinkedHashMap<>();
        for (LobbyGameInfo played : recentlyPlayed) {
            // Games without categories add no candidates here, but their ids are still removed
            // below.
            if (played.getCategories() == null) {
                continue;
            }
            for (String categoryId : played.getCategories()) {
                // Unknown category ids give null and are skipped.
                Category category = gamesRepository.getCategory(categoryId);
                if (category != null) {
                    addCandidates(candidates, gamesRepository.getLobbyGames(category));
                }
            }
        }
        addCandidates(candidates, gamesRepository.getLobbyGames());

        // This runs after collecting, so a played game found in a category or lobby list is not
        // suggested back.
        for (LobbyGameInfo played : recentlyPlayed) {
            candidates.remove(played.getId());
        }

        for (LobbyGameInfo candidate : candidates.values()) {
            // With 7 played games and a limit of 10, the loop copies the first 3 candidates in map
            // order and stops.
            if (result.size() >= limit) {
                break;
            }
            LobbyGameInfo suggested = new LobbyGameInfo(candidate);
            suggested.setSuggestedGame(true);
            result.add(suggested);
        }
        return result;
    }

    private static void addCandidates(Map<String, LobbyGameInfo> candidates, List<LobbyGameInfo> games) {
        for (LobbyGameInfo game : games) {
            // Games with a null id are dropped, because the id is the map key. The first game seen
            // for an id wins.
            if (game.getId() != null && !candidates.containsKey(game.getId())) {
                candidates.put(game.getId(), game);
            }
        }
    }
}
