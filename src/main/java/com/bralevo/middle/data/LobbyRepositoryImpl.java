/*
 * Implements the lobby's read interface by pure forwarding. Config and user getters go to the
 * Repository, and game and category lookups go to the GamesRepository. Nothing is cached or copied
 * here, so every call returns whatever those objects hold at that moment, including null, and
 * thread safety is theirs.
 */
package com.bralevo.middle.data;

import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.FeatureConfig;
import com.bralevo.middle.model.config.GameTourConfig;
import com.bralevo.middle.model.config.GameUiConfig;
import com.bralevo.middle.model.config.LicenseeEnvironmentConfig;
import com.bralevo.middle.model.config.RegulationConfig;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyContent;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.menu.MenuConfig;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.UserInfo;

import java.util.List;

/**
 * Reads configs from the Repository and games from the GamesRepository, so the values are always
 * the ones loaded last.
 */
public class LobbyRepositoryImpl implements LobbyRepository {

    /**
     * Answers every getter except the two game lookups.
     */
    private final Repository repository;
    /**
     * Answers only getLobbyGame and getCategories.
     */
    private final GamesRepository gamesRepository;

    public LobbyRepositoryImpl(Repository repository, GamesRepository gamesRepository) {
        this.repository = repository;
        this.gamesRepository = gamesRepository;
    }

    @Override
    public LobbyContent getContent() {
        // Each getter returns the repository's object itself, so a caller that changes it changes
        // the shared config.
        return repository.getContent();
    }

    @Override
    public LobbyStyles getStyles() {
        return repository.getStyles();
    }

    @Override
    public LobbyCommonStyles getCommonStyles() {
        return repository.getCommonStyles();
    }

    @Override
    public GameUiConfig getGameUiConfig() {
        return repository.getGameUiConfig();
    }

    @Override
    public FeatureConfig getFeatureConfig() {
        return repository.getFeatureConfig();
    }

    @Override
    public RegulationConfig getRegulationConfig() {
        return repository.getRegulationConfig();
    }

    @Override
    public MenuConfig getMenuConfig() {
        return repository.getMenuConfig();
    }

    @Override
    public GameTourConfig getGameTourConfig() {
        return repository.getGameTourConfig();
    }

    @Override
    public LicenseeEnvironmentConfig getLicenseeEnvironmentConfig() {
        return repository.getLicenseeEnvironmentConfig();
    }

    @Override
    public UserInfo getUserInfo() {
        return repository.getUserInfo();
    }

    @Override
    public LobbyGameInfo getLobbyGame(String gameId) {
        // In GamesRepositoryImpl both a null id and an unknown id give null, and the game comes
        // from the latest built snapshot.
        return gamesRepository.getLobbyGame(gameId);
    }

    @Override
    public List<Category> getCategories(int maxLevel) {
        // In GamesRepositoryImpl this keeps categories whose level is at most maxLevel, in config
        // order and without the content filter. For example, 1 keeps levels 0 and 1 but drops 2.
        return gamesRepository.getCategories(maxLevel);
    }
}
