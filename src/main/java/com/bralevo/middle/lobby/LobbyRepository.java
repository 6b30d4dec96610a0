package com.bralevo.middle.lobby;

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
 * What the lobby screens read: the loaded configs and styles, the lobby games and the categories.
 */
public interface LobbyRepository {

    LobbyContent getContent();

    LobbyStyles getStyles();

    LobbyCommonStyles getCommonStyles();

    GameUiConfig getGameUiConfig();

    FeatureConfig getFeatureConfig();

    RegulationConfig getRegulationConfig();

    MenuConfig getMenuConfig();

    GameTourConfig getGameTourConfig();

    LicenseeEnvironmentConfig getLicenseeEnvironmentConfig();

    UserInfo getUserInfo();

    /**
     * Null when no game has this id.
     */
    LobbyGameInfo getLobbyGame(String gameId);

    /**
     * Categories up to the given level, level 1 being the top level.
     */
    List<Category> getCategories(int maxLevel);
}
