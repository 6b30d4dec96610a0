package com.bralevo.nativeclient.context.helper;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.messages.api.ITypeResolver;
import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.context.Network;
import com.bralevo.ngm.games.common4.java.net.MessageSerializer;
import com.bralevo.ngm.uicore.project.Project;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Core 2.0 features, for games on commons 3.2 and on commons 4.0 alike: both commons contexts are
 * served.
 */
public class LobbyCore2Delegate implements ICoreHelperDelegate {

    private static final String GAME_ID_ARGUMENT = "gameId";

    @Override
    public void mute(boolean mute) {
        GameContext.setSoundMuted(mute);
        com.bralevo.ngm.games.common4.core.context.GameContext.setSoundMuted(mute);
    }

    @Override
    public void reinitNetworkManager(INetworkManager networkManager, ITypeResolver typeResolver) {
        Network.setManager(networkManager);
        com.bralevo.ngm.games.common4.core.context.Network.setManager(networkManager);
        com.bralevo.ngm.games.common4.core.context.Network.setMessageSerializer(new MessageSerializer(typeResolver));
    }

    /**
     * The "gameId" argument of the game, or null.
     */
    @Override
    public String getGameId() {
        return Project.getArgument(GAME_ID_ARGUMENT);
    }

    /**
     * The init string holds game arguments as "name=value" pairs joined by "&", URL-encoded. Each
     * pair is set as a project argument; a name without "=" gets an empty value.
     */
    @Override
    public void setParams(String initString) {
        if (initString == null) {
            return;
        }
        for (String pair : initString.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int separator = pair.indexOf('=');
            String name = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            Project.setArgument(decode(name), decode(value));
        }
    }

    /**
     * A network manager that the game had switched offline (practice play) goes back online.
     */
    @Override
    public void resume() {
        INetworkManager networkManager = Network.getManager();
        if (networkManager == null) {
            networkManager = com.bralevo.ngm.games.common4.core.context.Network.getManager();
        }
        if (networkManager != null && networkManager.isOffline()) {
            networkManager.setOffline(false);
        }
    }

    /**
     * The session id of the player in the game, from the commons 3.2 context first; null while
     * the game has no logged-in player.
     */
    @Override
    public String getWindowId() {
        if (GameContext.user() != null) {
            return GameContext.user().getLoginData().getSessionId();
        }
        if (com.bralevo.ngm.games.common4.core.context.GameContext.user() != null) {
            return com.bralevo.ngm.games.common4.core.context.GameContext.user().getLoginData().getSessionId();
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
