/*
 * Defers a reality-check dialog until the game reports that its spin animation has stopped and the
 * UI is not busy, then pauses the game and shows the dialog. process fetches the request handler
 * and messenger from the game context, stores the dialog id and message, and registers a listener
 * for SpinAnimationStopped. The listener calls showMessage, which unregisters the listener first,
 * so each process call shows the dialog once. One shared instance is kept, and removeCallbacks
 * drops it.
 */
package com.bralevo.gameplatform.regulations.feature.realitycheck.strategy;

import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.context.IPlatformRequestHandler;
import com.bralevo.gameplatform.context.ResponseCallback;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.utils.Logger;

public class DeferIRealityCheckMessageShowStrategy implements IMessageShowStrategy {

    /**
     * Shared instance. getInstance builds it on the first call; later calls return it and ignore
     * their arguments until removeCallbacks sets it back to null.
     */
    private static DeferIRealityCheckMessageShowStrategy instance = null;
    private final ComponentProvider componentProvider;
    private final Lobby lobby;
    private String dialogId;
    private String message;
    private IMessenger messageSender;
    private IPlatformRequestHandler platformRequestHandler;
    private final ResponseCallback animationEndedCallback = new ResponseCallback() {
        @Override
        public void onEvent(Object... args) {
            // If the game is still busy when the animation stops, the listener stays registered
            // and the check repeats on the next SpinAnimationStopped event.
            final boolean canShowDialog = componentProvider.getGameContext().getGameUiState().isGameNotBusy();
            Logger.d("RealityCheck", "onEventcanShowDialog?" + " " + canShowDialog);
            if (canShowDialog) {
                showMessage();
            }
        }
    };

    private DeferIRealityCheckMessageShowStrategy(final ComponentProvider componentProvider,
                                                  Lobby lobby) {
        this.componentProvider = componentProvider;
        this.lobby = lobby;
    }

    public static DeferIRealityCheckMessageShowStrategy getInstance(final ComponentProvider componentProvider,
                                                                    Lobby lobby) {
        if (instance == null) {
            instance = new DeferIRealityCheckMessageShowStrategy(componentProvider, lobby);
        }
        return instance;
    }

    /**
     * Does nothing to the handler if process was never called, since the handler field is only set
     * there.
     */
    public void removeCallbacks() {
        if (platformRequestHandler != null) {
            platformRequestHandler.removeHandler("SpinAnimationStopped", animationEndedCallback);
        }
        instance = null;
    }

    private void showMessage() {
        platformRequestHandler.removeHandler("SpinAnimationStopped", animationEndedCallback);
        messageSender.request("{\"classifier\" : \"PauseGameRequest\" ,\"paused\":true}", null);
        GameContext gameContext = componentProvider.getGameContext();
        lobby.getRealityCheckDialogs().showRealityCheckDialog(gameContext.getGameActivity(), dialogId, message);
    }

    @Override
    public void process(String dialogId, String message) {
        final GameContext gameContext = componentProvider.getGameContext();
        this.platformRequestHandler = gameContext.getGameMessengerProvider().getPlatformRequestHandler();
        this.messageSender = gameContext.getGameMessengerProvider().getMessenger();
        this.message = message;
        this.dialogId = dialogId;
        platformRequestHandler.addHandler("SpinAnimationStopped", animationEndedCallback);
        Logger.d("RealityCheck", "processcanShowDialog?" + " " + message);
    }

}
