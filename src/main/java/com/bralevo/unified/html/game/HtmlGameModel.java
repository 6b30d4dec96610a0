/*
 * Builds the launch URL for an HTML5 or live game and answers the presenter's questions about the
 * running game. getGameUrl checks connectivity and picks the game id and the URL source. The lobby
 * then resolves the URL, and query parameters and the real-mode flag are applied to the result.
 * The URL of the last finished page, set through setCurrentUrl, is what isUrlToGame compares links
 * against. Web command handlers are passed straight through to the web view client.
 */
package com.bralevo.unified.html.game;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.webkit.HtcmdCommandHandler;
import com.bralevo.unified.commons.webkit.UnifiedWebViewClient;

import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.functions.Func1;

public class HtmlGameModel implements HtmlGameContract.Model {

    private static final String SWIPEUPOFF_PARAM_NAME = "swipeUpOff";

    private static final String SWIPEUPOFF_PARAM_VALUE = "";

    private static final String VIEWPORT_PARAM_NAME = "viewport";

    private static final String VIEWPORT_PARAM_VALUE = "css";

    private static final String GAME_PARAMETER_KEY = "game";

    /**
     * Game ids starting with this prefix make isGpasGame true, and the presenter then shows a
     * blank page before loading.
     */
    private static final String GPAS_GAME_PREFIX = "gpas_";

    private GamesLobbyInterface lobby;
    private UnifiedWebViewClient webViewClient;

    private String gameId;
    private LobbyGameInfo gameInfo;
    private int engineType;
    private boolean isRealMode;
    private Context context;
    /**
     * Parsed URL of the last finished page; while it is null, isUrlToGame always returns null.
     */
    private Uri currentUri;

    public HtmlGameModel(Activity context,
                         UnifiedWebViewClient webViewClient,
                         GamesLobbyInterface lobby,
                         LobbyGameInfo gameInfo,
                         boolean gameIsRealMode) {
        this.context = context;
        this.webViewClient = webViewClient;
        this.lobby = lobby;
        this.gameInfo = gameInfo;
        isRealMode = gameIsRealMode;
        gameId = gameInfo.getId();
        engineType = gameInfo.getEngineType();
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public Single<String> getGameUrl() {
        // Fails at once without asking the lobby; the presenter shows its no-internet message for
        // this exception.
        if (!AndroidUtils.hasConnection(context)) {
            return Single.error(new HtmlGameContract.NoInternetException());
        }
        String gameId = this.gameId;
        // engine type 4 is live
        if (gameInfo.getEngineType() == 4 && !TextUtils.isEmpty(gameInfo.getLiveGameId())) {
            gameId = gameInfo.getLiveGameId();
        }
        // In a white-label build, a non-empty game URL from gameInfo takes over. If it is a valid
        // URL it is emitted as is, with no extra parameters or real flag; otherwise it goes to the
        // lobby in place of the URL type id. Without an override, getUrlType throws directly, not
        // through the Single, for engine types other than 3 and 4.
        boolean hasOverriddenUrl = lobby.isWhiteLabelBuild() && !TextUtils.isEmpty(gameInfo.getGameURL());
        return hasOverriddenUrl && URLUtil.isValidUrl(gameInfo.getGameURL()) ? Single.just(gameInfo.getGameURL()) : lobby
                .getUrl(hasOverriddenUrl ? gameInfo.getGameURL() : getUrlType(engineType).id(),
                        gameId,
                        gameInfo.getTableId(),
                        gameInfo.getNetworkId(),
                        gameInfo.getPhysicalTableId(),
                        getOverriddenPlaceholders(engineType))
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String url) {
                        return addAdditionalParams(engineType, url);
                    }
                });
    }

    private String addAdditionalParams(int gameType, String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Map<String, String> params = getAdditionalQueryParams(gameType);
        for (Map.Entry<String, String> pair : params.entrySet()) {
            builder.appendQueryParameter(pair.getKey(), pair.getValue());
        }
        int realMode;
        if (isRealMode) {
            realMode = 1;
        } else if (lobby.getUserInfo().isLoggedIn() && lobby.isDemoModeLoggedInEnabled()) {
            realMode = 2;
        } else {
            realMode = 0;
        }
        return builder.build().toString().replaceFirst("(^.*real=)(\\d)(.*$)", "$1" + realMode + "$3");
    }

    @Override
    public void setRealMode(boolean isRealMode) {
        this.isRealMode = isRealMode;
    }

    @Override
    public void setCurrentUrl(String currentUrl) {
        currentUri = currentUrl != null ? Uri.parse(currentUrl) : null;
    }

    @Override
    public String isUrlToGame(String url) {
        // engine type 3 is HTML5
        if (engineType == 3 && currentUri != null) {
            Uri uri = Uri.parse(url);
            if (currentUri.getHost() != null && currentUri.getHost().equals(uri.getHost())
                    && currentUri.getPath() != null && currentUri.getPath().equals(uri.getPath())) {
                String gameId = uri.getQueryParameter(GAME_PARAMETER_KEY);
                if (gameId != null && !gameId.equals(this.gameId) && lobby.isGameExists(gameId)) {
                    return gameId;
                }
            }
        }
        return null;
    }

    @Override
    public void registerHtcmdCommandHandler(String commandName, HtcmdCommandHandler commandHandler) {
        webViewClient.registerHtcmdCommandHandler(commandName, commandHandler);
    }

    @Override
    public void unregisterHtcmdCommandHandler(HtcmdCommandHandler commandHandler) {
        webViewClient.unregisterHtcmdCommandHandler(commandHandler);
    }

    @Override
    public boolean isGameInstalled(String gameId) {
        return lobby.isGameInstalled(gameId);
    }

    @Override
    public boolean isGpasGame() {
        return !TextUtils.isEmpty(gameId) && gameId.startsWith(GPAS_GAME_PREFIX);
    }

    @Override
    public boolean isRedirectMode() {
        // Live games and REDIRECT integrations count as redirect mode, which decides whether
        // playForReal makes the presenter refetch the URL.
        return engineType == 4 || gameInfo.getIntegrationType() == GameInfo.IntegrationType.REDIRECT;
    }

    private UrlType getUrlType(int engineType) {
        switch (engineType) {
            case 4:
                return UrlType.LIVE;
            case 3:
                return UrlType.HTML5;
            default:
                throw new IllegalArgumentException("Html game platform doesn't support this engine type: " + engineType);
        }
    }

    /**
     * Tells the lobby which token placeholder to use for temptoken; engine types other than 3 and
     * 4 get an empty map.
     */
    private Map<String, String> getOverriddenPlaceholders(int engineType) {
        Map<String, String> placeholders = new HashMap<>();
        switch (engineType) {
            case 4:
                placeholders.put("temptoken", "{livetoken}");
                break;
            case 3:
                placeholders.put("temptoken", "{htmltoken}");
        }
        return placeholders;
    }

    private Map<String, String> getAdditionalQueryParams(int engineType) {
        Map<String, String> params = new HashMap<>();
        switch (engineType) {
            case 3:
                params.put(VIEWPORT_PARAM_NAME, VIEWPORT_PARAM_VALUE);
                params.put(SWIPEUPOFF_PARAM_NAME, SWIPEUPOFF_PARAM_VALUE);
                break;
        }
        return params;
    }
}
