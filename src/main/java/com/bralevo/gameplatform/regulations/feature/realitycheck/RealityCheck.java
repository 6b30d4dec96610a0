/*
 * Listens for reality-check responses and dialog error responses from the socket connector, and
 * wraps each one in an action held in a first-in, first-out queue. The queue runs only while the
 * feature is active: activate drains it, and deactivate stops draining. When the activity is
 * finishing, deactivate also removes the three handlers and clears the deferred strategy's
 * callbacks. The player's choice goes back to the server as a request whose input is "reset" or
 * "stopgaming", followed by an unpause request to the game messenger. Provider returns a no-op
 * implementation when the feature is disabled.
 */
package com.bralevo.gameplatform.regulations.feature.realitycheck;

import com.bralevo.casino.common.types.game.response.UKRealityCheckResponsibleGamingError;
import com.bralevo.casino.common.types.game.response.UKRealityCheckResponsibleGamingInfo;
import com.bralevo.casino.gateway.game.messages.DialogMessageErrorResponse;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingErrorResponse;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingRequest;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingResponse;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.regulations.feature.realitycheck.strategy.DeferIRealityCheckMessageShowStrategy;
import com.bralevo.gameplatform.regulations.feature.realitycheck.strategy.IMessageShowStrategy;
import com.bralevo.gameplatform.regulations.feature.realitycheck.strategy.ImmediateShowStrategy;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.network.NCJsonSocketConnector;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import java.util.LinkedList;
import java.util.Queue;

public class RealityCheck implements IRealityCheck {

    private static final String TAG = RealityCheck.class.getSimpleName();

    /**
     * Starts false, so responses that arrive before activate are queued and do not run.
     */
    private boolean isActive = false;
    private Queue<Runnable> realityCheckMessagesQueue = new LinkedList<>();

    private final NCJsonSocketConnector connector;
    private final IMessenger messenger;
    private final Lobby lobby;
    private final ComponentProvider componentProvider;

    /**
     * Private, so instances are created only through Provider.
     */
    private RealityCheck(ComponentProvider componentProvider,
                         NCNetworkManager networkManager,
                         Lobby lobby) {
        this.componentProvider = componentProvider;
        this.connector = networkManager.getConnector();
        this.lobby = lobby;
        this.messenger = componentProvider.getGameContext().getGameMessengerProvider().getMessenger();
        // The handler fields are set by their initializers before the constructor body runs, so
        // they are non-null when subscribe registers them.
        subscribe();
    }

    private void subscribe() {
        connector.getEventManager().registerEventHandler(realityCheckResponseHandler, UKRealityCheckResponsibleGamingResponse.class);
        connector.getEventManager().registerEventHandler(realityCheckErrorResponseHandler, UKRealityCheckResponsibleGamingErrorResponse.class);
        connector.getEventManager().registerEventHandler(dialogMessageErrorResponse, DialogMessageErrorResponse.class);
    }

    @Override
    public void activate() {
        isActive = true;
        processQueue();
    }

    @Override
    public void deactivate(boolean isActivityFinishing) {
        // Clearing the flag first keeps later responses in the queue until the next activate.
        isActive = false;

        if (isActivityFinishing) {
            // The handlers are removed only when the activity is finishing. A temporary deactivate
            // keeps them registered, so responses are still received and queued.
            connector.getEventManager().removeEventHandler(realityCheckResponseHandler, UKRealityCheckResponsibleGamingResponse.class);
            connector.getEventManager().removeEventHandler(realityCheckErrorResponseHandler, UKRealityCheckResponsibleGamingErrorResponse.class);
            connector.getEventManager().removeEventHandler(dialogMessageErrorResponse, DialogMessageErrorResponse.class);

            // Drops callbacks still pending in the deferred strategy, so it does not try to show a
            // dialog after the activity ends.
            DeferIRealityCheckMessageShowStrategy.getInstance(componentProvider, lobby).removeCallbacks();
        }
    }

    @Override
    public void realityCheckContinueClicked(String dialogId) {
        // Continue sends input "reset" with the dialog id, then asks the game to unpause.
        connector.write(createRequest(dialogId, "reset"));
        // String.format has no arguments here, so the JSON text is sent unchanged, with null as
        // the second argument.
        messenger.request(String.format("{\"classifier\" : \"PauseGameRequest\" ,\"paused\":false}"),null);
    }

    @Override
    public void realityCheckStopClicked(String dialogId) {
        // Stop sends "stopgaming" and then sends the same unpause request that continue sends.
        connector.write(createRequest(dialogId, "stopgaming"));
        messenger.request(String.format("{\"classifier\" : \"PauseGameRequest\" ,\"paused\":false}"),null);
    }

    private UKRealityCheckResponsibleGamingRequest createRequest(String dialogId, String input) {
        UKRealityCheckResponsibleGamingRequest request = new UKRealityCheckResponsibleGamingRequest();
        request.setDialogId(dialogId);
        request.setInput(input);
        return request;
    }

    /**
     * The show strategy is picked when the action runs, not when the response arrives. A response
     * queued while inactive therefore uses the UI busy state at the time of activate.
     */
    IEventHandler<UKRealityCheckResponsibleGamingResponse> realityCheckResponseHandler = new IEventHandler<UKRealityCheckResponsibleGamingResponse>() {
        @Override
        public void onEvent(final UKRealityCheckResponsibleGamingResponse responseMessage) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    boolean isGameNotBusy = componentProvider.getGameContext().getGameUiState().isGameNotBusy();
                    // When the UI is not busy the dialog is shown right away; otherwise it is
                    // passed to the deferred strategy.
                    IMessageShowStrategy strategy = isGameNotBusy ?
                            ImmediateShowStrategy.newInstance(componentProvider, lobby) :
                            DeferIRealityCheckMessageShowStrategy.getInstance(componentProvider, lobby);

                    Logger.d(TAG, "UKRealityCheckResponsibleGamingResponse" + "canShowDialog? " + isGameNotBusy);
                    strategy.process(responseMessage.getData().getDialogId(),
                            responseMessage.getData().getMessage());
                }
            };

            // Queuing before processing keeps arrival order. When active, this action runs right
            // after any earlier ones; when inactive, it waits.
            realityCheckMessagesQueue.offer(action);
            processQueue();
        }
    };

    /**
     * Error responses always use the immediate strategy, whatever the UI busy state.
     */
    IEventHandler<UKRealityCheckResponsibleGamingErrorResponse> realityCheckErrorResponseHandler = new IEventHandler<UKRealityCheckResponsibleGamingErrorResponse>() {
        @Override
        public void onEvent(final UKRealityCheckResponsibleGamingErrorResponse responseMessage) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    ImmediateShowStrategy.newInstance(componentProvider, lobby)
                            .process(responseMessage.getData().getDialogId(),
                                    responseMessage.getData().getMessage());
                }
            };

            realityCheckMessagesQueue.offer(action);
            processQueue();
        }
    };

    IEventHandler<DialogMessageErrorResponse> dialogMessageErrorResponse = new IEventHandler<DialogMessageErrorResponse>() {
        @Override
        public void onEvent(final DialogMessageErrorResponse responseMessage) {
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // Reposts the unchanged response on the event bus for other subscribers to
                    // handle.
                    componentProvider.getEventBus().post(responseMessage);
                }
            };

            realityCheckMessagesQueue.offer(action);
            processQueue();
        }
    };

    private void processQueue() {
        // Runs queued actions in arrival order while active, so an activate() with three queued
        // actions runs all of them.
        while (isActive && !realityCheckMessagesQueue.isEmpty()) {
            Runnable action = realityCheckMessagesQueue.poll();
            if (action != null) {
                action.run();
            }
        }
    }

    /**
     * Chooses the implementation once, from the enabled flag.
     */
    public static class Provider {

        public static IRealityCheck getRealityCheck(ComponentProvider componentProvider,
                                                    NCNetworkManager networkManager,
                                                    Lobby lobby,
                                                    boolean isRealityCheckEnabled) {
            return isRealityCheckEnabled
                    ? new RealityCheck(componentProvider, networkManager, lobby)
                    : new IRealityCheck() {
                @Override
                public void activate() {
                    //no op
                }

                @Override
                public void deactivate(boolean isActivityFinishing) {
                    //no op
                }

                @Override
                public void realityCheckStopClicked(String dialogId) {
                    //no op
                }

                @Override
                public void realityCheckContinueClicked(String dialogId) {
                    //no op
                }
            };
        }
    }
}
