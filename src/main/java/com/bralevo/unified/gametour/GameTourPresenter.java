/*
 * Lists the lobby games a tour names and keeps every play and details action inside that tour. On
 * each resume it rebuilds the list from the tour's game ids through the games repository and hands
 * it to the view. A tap on an installed game runs it with the tour attached, and a tap on any
 * other game opens its details, which also carry the tour. Play for fun and the start button both
 * start the whole tour.
 */
package com.bralevo.unified.gametour;

import com.bralevo.game.download.GameState;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tour's games in tour order and starts the tour. Games played from this screen are
 * played as part of the tour.
 */
public class GameTourPresenter extends BasePresenterWithGameItem<GameTourContract.View, GameTourContract.Navigator>
        implements GameTourContract.Presenter {

    /**
     * May be null: the list is then empty and the start button does nothing.
     */
    private final GameTourModel gameTour;

    public GameTourPresenter(GameTourContract.View view, GameTourContract.Navigator navigator, MiddleLayer middleLayer,
                             String screenName, GameTourModel gameTour) {
        super(view, navigator, middleLayer, screenName);
        this.gameTour = gameTour;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume rather than once, so it follows what the repository
        // holds at that moment.
        view.showGames(getTourGames());
    }

    /**
     * Ids the lobby does not know are left out.
     */
    private List<LobbyGameInfo> getTourGames() {
        List<LobbyGameInfo> games = new ArrayList<>();
        if (gameTour != null) {
            // Keeps the tour's order and any repeats. For example, ids [a, x, b] where the
            // repository has no game x give [a, b].
            for (String gameId : gameTour.getGames()) {
                LobbyGameInfo game = middleLayer.getGamesRepository().getLobbyGame(gameId);
                if (game != null) {
                    games.add(game);
                }
            }
        }
        return games;
    }

    @Override
    public void startTourClicked() {
        if (gameTour != null) {
            navigator.startGameTour(gameTour);
        }
    }

    /**
     * An installed game plays the tour from that game; any other opens its details within the
     * tour.
     */
    @Override
    public void gameItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        // Only the Installed state plays directly. Downloading, not installed or any other state
        // goes to the details screen.
        if (gameLayer.getGameState(gameInfo) == GameState.Installed) {
            onPlayForRealClicked(gameInfo, gameItemView);
        } else {
            navigator.showGameDetails(gameInfo, gameItemView, gameTour);
        }
    }

    @Override
    public void gameInfoClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        navigator.showGameDetails(gameInfo, gameItemView, gameTour);
    }

    @Override
    public void onPlayForFunClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        // The clicked game is ignored here. Play for fun starts the tour as a whole, just as the
        // start button does.
        navigator.startGameTour(gameTour);
    }

    @Override
    public void onPlayForRealClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        // The options built from the tile view and the base presenter's analytics parameters go
        // with the tour to the navigator.
        navigator.runGame(gameInfo, createGameActivityOptions(gameItemView), analyticsParams, gameTour);
    }
}
