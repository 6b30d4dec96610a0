/*
 * Shows reality-check dialogs pushed by the server and reports the player's choice back. activate
 * subscribes three handlers, but only when the network and its manager exist and the regulation
 * config enables reality checks in the lobby. Both reality-check response types open a dialog with
 * the message's id and text, and DialogMessageErrorResponse hides it. The continue and stop clicks
 * send a request carrying the dialog id and an input word; stop also logs out and returns to the
 * main screen. activate stores the activity used by the handlers and by stop, and deactivate
 * disposes the handlers and clears it.
 */
package com.bralevo.middle.realitycheck;

import android.app.Activity;

import com.bralevo.casino.gateway.game.messages.DialogMessageErrorResponse;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingErrorResponse;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingRequest;
import com.bralevo.casino.gateway.game.messages.UKRealityCheckResponsibleGamingResponse;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.network.Network;
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs;
import com.bralevo.unified.network.NCNetworkManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class RealityCheckImpl implements RealityCheck {

	private final RealityCheckDialogs realityCheckDialogs;
	private final Network network;
	private final MiddleLayer middleLayer;
	private final Repository repository;
	private final Lobby lobby;
	/**
	 * Holds the handler subscriptions of the current activation; null before the first successful
	 * activate and after deactivate.
	 */
	private CompositeDisposable compositeSubscription;
	private Activity activity;

	public RealityCheckImpl(MiddleLayer middleLayer, Lobby lobby) {
		this.middleLayer = middleLayer;
		this.repository = middleLayer.getRepository();
		this.network = middleLayer.getNetwork();
		realityCheckDialogs = lobby.getRealityCheckDialogs();
		this.lobby = lobby;
	}

	@Override
	public void activate(final Activity activity) {
		// If any check fails nothing changes, so subscriptions and activity from an earlier
		// activation stay in place.
		if (network != null && network.getNetworkManager() != null && repository.getRegulationConfig() != null && repository.getRegulationConfig().isRealityCheckInLobbyEnabled()) {
			this.activity = activity;
			// Dropping the old subscriptions first keeps a repeated activate from registering each
			// handler twice, which would show each dialog twice.
			if (compositeSubscription != null) {
				compositeSubscription.dispose();
			}

			Disposable disposable;
			NCNetworkManager nm = network.getNetworkManager();
			compositeSubscription = new CompositeDisposable();
			disposable = nm.registerEventHandler(UKRealityCheckResponsibleGamingResponse.class).subscribe(new Consumer<UKRealityCheckResponsibleGamingResponse>() {
				@Override
				public void accept(UKRealityCheckResponsibleGamingResponse responseMessage) {
					handleEvent(responseMessage.getData().getDialogId(), responseMessage.getData().getMessage());
				}
			});
			compositeSubscription.add(disposable);
			disposable = nm.registerEventHandler(UKRealityCheckResponsibleGamingErrorResponse.class).subscribe(new Consumer<UKRealityCheckResponsibleGamingErrorResponse>() {
				@Override
				public void accept(UKRealityCheckResponsibleGamingErrorResponse responseMessage) {
					handleEvent(responseMessage.getData().getDialogId(), responseMessage.getData().getMessage());
				}
			});
			compositeSubscription.add(disposable);
			disposable = nm.registerEventHandler(DialogMessageErrorResponse.class).subscribe(new Consumer<DialogMessageErrorResponse>() {
				@Override
				public void accept(DialogMessageErrorResponse responseMessage) {
					// Hides using the activity passed to this activate call, captured in the
					// closure, not the field.
					realityCheckDialogs.hideDialog(activity);
				}
			});
			compositeSubscription.add(disposable);
		}
	}

	@Override
	public void deactivate() {
		if (compositeSubscription != null) {
			compositeSubscription.dispose();
			compositeSubscription = null;
		}
		activity = null;
	}

	@Override
	public void realityCheckContinueClicked(String dialogId) {
		UKRealityCheckResponsibleGamingRequest request = createRequest(dialogId, "reset");
		// Sends without waiting; success and failure both go to the no-op handlers below.
		network.getNetworkManager().sendMessage(request).subscribe(IGNORE_RESULT, IGNORE_ERROR);
	}

	@Override
	public void realityCheckStopClicked(String dialogId) {
		UKRealityCheckResponsibleGamingRequest request = createRequest(dialogId, "stopgaming");
		network.getNetworkManager().sendMessage(request).subscribe(IGNORE_RESULT, IGNORE_ERROR);
		// Logout and navigation run right away, without waiting for the request to finish;
		// activity is null here after deactivate.
		middleLayer.getUserService().logout();
		lobby.showMainScreen(activity);
    }

    private UKRealityCheckResponsibleGamingRequest createRequest(String dialogId, String input) {
        UKRealityCheckResponsibleGamingRequest request = new UKRealityCheckResponsibleGamingRequest();
        request.setDialogId(dialogId);
        request.setInput(input);
        return request;
    }

    private static final Action IGNORE_RESULT = new Action() {
        @Override
        public void run() {
        }
    };

    /**
     * Supplying an error consumer, even an empty one, keeps RxJava from reporting the failure as
     * an unhandled error.
     */
    private static final Consumer<Throwable> IGNORE_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
        }
    };

    private void handleEvent(String dialogId, String message) {
        realityCheckDialogs.showRealityCheckDialog(activity, dialogId, message);
    }
}
