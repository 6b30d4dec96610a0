package com.bralevo.unified.common;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameState;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.ui.IView;

import java.util.Map;

/**
 * Header presenter that also handles game tiles: a tap starts an installed game and opens the
 * details of any other, and the tile's buttons drive downloads and favourites.
 */
public abstract class BasePresenterWithGameItem<V extends IView, N extends ICommonNavigator> extends HeaderPresenter<V, N>
        implements IPresenterWithGameItem {

    protected final MiddleLayer middleLayer;
    protected final GameLayer gameLayer;

    /**
     * Analytics placeholders of games started from this screen; {source} is the screen name.
     */
    protected final Map<String, String> analyticsParams;

    public BasePresenterWithGameItem(V view, N navigator, MiddleLayer middleLayer, String screenName) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.gameLayer = middleLayer.getGameLayer();
        this.analyticsParams = GameLayer.Helper.analyticsParams(screenName);
    }

    @Override
    public void gameItemClicked(LobbyGameInfo gameInfo) {
        gameItemClicked(gameInfo, null);
    }

    /**
     * An installed game starts: for real when the player is logged in, for fun when logged out and
     * the game has a demo mode (otherwise the real launch asks for login). Other games open their
     * details, where they can be downloaded.
     */
    @Override
    public void gameItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        if (gameLayer.getGameState(gameInfo) == GameState.Installed) {
            boolean loggedIn = middleLayer.getUserService().getUserState().isLoggedIn;
            if (!loggedIn && gameLayer.isDemoModeSupported(gameInfo)) {
                onPlayForFunClicked(gameInfo, gameItemView);
            } else {
                onPlayForRealClicked(gameInfo, gameItemView);
            }
        } else {
            navigator.showGameDetails(gameInfo, gameItemView);
        }
    }

    @Override
    public void gameInfoClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        navigator.showGameDetails(gameInfo, gameItemView);
    }

    @Override
    public void onFavoriteClicked(LobbyGameInfo gameInfo, boolean favorite) {
        if (favorite) {
            gameLayer.addFavorite(gameInfo);
        } else {
            gameLayer.removeFavorite(gameInfo);
        }
    }

    @Override
    public void onPlayForFunClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        navigator.runGameForDemo(gameInfo, createGameActivityOptions(gameItemView), analyticsParams);
    }

    @Override
    public void onPlayForRealClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        navigator.runGame(new LaunchGameParams()
                .gameInfo(gameInfo)
                .options(createGameActivityOptions(gameItemView))
                .analyticParams(analyticsParams));
    }

    @Override
    public void downloadGame(LobbyGameInfo gameInfo) {
        gameLayer.downloadGame(gameInfo);
    }

    @Override
    public void pauseDownload(LobbyGameInfo gameInfo) {
        gameLayer.pauseDownload(gameInfo);
    }

    /**
     * A paused download is started again; force skips the Wi-Fi-only check, as the player asked.
     */
    @Override
    public void resumeDownload(LobbyGameInfo gameInfo) {
        gameLayer.downloadGame(gameInfo, true);
    }

    @Override
    public void cancelDownload(LobbyGameInfo gameInfo) {
        gameLayer.cancelDownload(gameInfo);
    }

    @Override
    public void removeGame(LobbyGameInfo gameInfo) {
        gameLayer.removeGame(gameInfo);
    }

    /**
     * Options that let the game screen grow out of the tile's icon; null without a tile.
     */
    protected Bundle createGameActivityOptions(IGameItemView gameItemView) {
        if (gameItemView == null) {
            return null;
        }
        View source = gameItemView.getTransitionView();
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        return ActivityOptionsCompat.makeScaleUpAnimation(source, 0, 0, source.getWidth(), source.getHeight()).toBundle();
    }
}
