/*
 * Shows a reality-check dialog straight away: process sends a pause request through the game
 * messenger, then opens the dialog through the lobby's reality-check dialogs on the game activity.
 */
package com.bralevo.gameplatform.regulations.feature.realitycheck.strategy;

import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;

public class ImmediateShowStrategy implements IMessageShowStrategy {

    private final ComponentProvider componentProvider;
    private final Lobby lobby;

    private ImmediateShowStrategy(final ComponentProvider componentProvider,
                                  Lobby lobby) {
        this.componentProvider = componentProvider;
        this.lobby = lobby;
    }

    /**
     * Builds a fresh object on each call, unlike the deferred strategy, which shares one instance.
     */
    public static ImmediateShowStrategy newInstance(final ComponentProvider componentProvider, Lobby lobby) {
        return new ImmediateShowStrategy(componentProvider, lobby);
    }

    @Override
    public void process(String dialogId, String message) {
        final GameContext gameContext = componentProvider.getGameContext();
        // The pause request is sent before the dialog is opened, the same order the deferred
        // strategy uses.
        componentProvider.getGameContext().getGameMessengerProvider().getMessenger()
                .request("{\"classifier\" : \"PauseGameRequest\" ,\"paused\":true}", null);
        lobby.getRealityCheckDialogs().showRealityCheckDialog(gameContext.getGameActivity(), dialogId, message);
    }
}
