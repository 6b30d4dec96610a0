/*
 * Receives toaster dialog notifications from the network, queues them and shows them through
 * CommonDialogs when the current activity allows it. Incoming messages go into a concurrent
 * pending queue. processPendingMessages runs processMessages off the calling thread: it drains the
 * queue, parses each message's dialog JSON with Gson and reports unusable messages to the server.
 * The rest are either batched for display on the UI thread or put back in the queue. A pass is
 * started by a new message, by onResume, and by changes in modal-dialog status or game-busy state.
 * Nothing is processed while enabled is false.
 */
package com.bralevo.middle.features.toastermessage;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralevo.casino.client.game.proxy.api.platform.IGameService;
import com.bralevo.casino.gateway.game.messages.common.PlayerToasterDialogNotification;
import com.bralevo.gameplatform.event.regulation.UKGameBusyEvent;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.features.toastermessage.json.DialogData;
import com.bralevo.middle.features.toastermessage.json.DialogInfo;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.IMSEngagementMessagesListener;
import com.bralevo.unified.commons.IMSEngagementMessagesManager;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.MessageBehaviorInterface;
import com.bralevo.unified.commons.dialogs.MessageLifecycleListener;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ToasterMessageManagerImpl implements IMSEngagementMessagesManager, MessageBehaviorInterface, MessageLifecycleListener {

	private static final String TAG = ToasterMessageManagerImpl.class.getSimpleName();

	/**
	 * Cleared by onPause only when the activity is finishing or changing configuration, so it can
	 * still hold a paused activity.
	 */
	private Activity activity;
	private boolean enabled;
	/**
	 * Written on the main thread by onResume and onPause, and read by processMessages on an io
	 * thread.
	 */
	private volatile boolean canShow;
	/**
	 * Kept apart from subscription, so the dispose in subscribeToasterMessage leaves this handler
	 * running.
	 */
	private Disposable reSubscription;
	private final Network network;
	private final CommonDialogs commonDialogs;
	private final GamesRepository gamesRepository;

	/**
	 * The main-thread handler adds to this queue while an io-thread pass drains it.
	 */
	private Queue<PlayerToasterDialogNotification> pendingMessage = new ConcurrentLinkedQueue<>();

	private CompositeDisposable subscription = new CompositeDisposable();

	private BehaviorSubject<Boolean> gameBusy = BehaviorSubject.createDefault(false);
	private BehaviorSubject<Boolean> toasterIsShown = BehaviorSubject.createDefault(false);

	public ToasterMessageManagerImpl(Network networkManager, CommonDialogs commonDialogs, UserService userService, GamesRepository gamesRepository) {
		network = networkManager;
		this.commonDialogs = commonDialogs;
		// Any logged-out state drops every queued message.
		userService.getUserStateObservable().subscribe(userState -> {
			if (!userState.isLoggedIn) {
				pendingMessage.clear();
			}
		});
		this.gamesRepository = gamesRepository;
	}

	@Override
	public void subscribe() {
		if (network.getNetworkManager() != null) {
			if(reSubscription != null && !reSubscription.isDisposed()) reSubscription.dispose();
			// Each resubscribe event rebuilds the message subscriptions. Disposing the old handler
			// first stops repeated subscribe calls from stacking handlers.
			reSubscription = network.getReSubscribeEventObservable().subscribe(aVoid -> subscribeToasterMessage());
			subscribeToasterMessage();
		}
	}

	private void subscribeToasterMessage() {
		dispose();
		// A new composite is needed because a disposed CompositeDisposable also disposes anything
		// added to it later.
		subscription = new CompositeDisposable();
		subscription.add(network.getNetworkManager().registerEventHandler(PlayerToasterDialogNotification.class)
		        .observeOn(AndroidSchedulers.mainThread())
		        .subscribe(new Consumer<PlayerToasterDialogNotification>() {
			        @Override
			        public void accept(PlayerToasterDialogNotification responseMessage) {
				        Logger.d("PlayerToasterDialogNotification received: " + responseMessage);
				        // A message that arrives while the listener activity reports a launched
				        // game is dropped, not queued.
				        if (!skipMessage()) {
					        pendingMessage.add(responseMessage);
					        processPendingMessages();
				        }
			        }
		        }));
		// combineLatest emits whenever either source emits. Every emission triggers a pass whatever
		// its combined value, and processMessages rechecks the conditions itself.
		subscription.add(Observable.combineLatest(DialogsBehaviorUtil.getInstance().getDialogStatus(),
				gameBusy.distinctUntilChanged(),
				(t1, t2) -> !t1 && !t2)
				.subscribe(aBoolean -> processPendingMessages()));
	}

	@Override
	public void onResume(Activity activity) {
		if (enabled) {
			Logger.d("onResume");
			this.activity = activity;
			canShow = true;
			processPendingMessages();
		}
	}

	/**
	 * gameCode is inserted as a quoted string inside the array. An empty gameCode gives
	 * "unsupportedGameCodes": [].
	 */
	private void sendError(String dialogId, String gameCode) {
		String json = "{" +
				"\"_type\": \"com.pt.casino.platform.playermessage.PlayerDialogSubmitFailureRequest\"," +
				"\"dialogId\": \"" + dialogId + "\"," +
				"\"unsupportedGameCodes\": [" + (TextUtils.isEmpty(gameCode) ? "" : "\"" + gameCode + "\"") + "]," +
				"\"unsupportedCashierPages\": []" +
				"}";
		Logger.d("sendError");
		// Requires getNetworkManager to be non-null at this point.
		IGameService service = network.getNetworkManager().getServiceImplementation(IGameService.class);
		service.dialogSubmitFailure(json);
	}

	@Override
	public void processPendingMessages() {
		if (enabled) {
			Logger.d("processPendingMessages");
			// Each call starts its own pass on Schedulers.io, so passes can overlap.
			Completable
					.defer(
							() -> {
								processMessages();
								return Completable.complete();
							}
					)
					.subscribeOn(Schedulers.io())
					.subscribe();
		}
	}

	private void processMessages() {
		Queue<PlayerToasterDialogNotification> currentMessages = new LinkedList<PlayerToasterDialogNotification>();
		ArrayList<String> messages = new ArrayList<>();
		// When showing is blocked, the queue is not drained and every message waits for a later
		// pass.
		if (canShowDialog()) {
			PlayerToasterDialogNotification pending;
			// Draining into a local snapshot first means messages re-queued below are not read
			// again in this pass, so the loop ends.
			while ((pending = pendingMessage.poll()) != null) {
				currentMessages.add(pending);
			}
			while (!currentMessages.isEmpty()) {
				PlayerToasterDialogNotification responseMessage = currentMessages.poll();
                String json = responseMessage.getData().getDialogInfoJson();
				boolean skip = false;
				String gameCode = "";
				String dialogId;
				DialogInfo dialogInfo;
				try {
					dialogInfo = new Gson().fromJson(json, DialogInfo.class);
					dialogId = dialogInfo.getDialogId();
					// A non-empty image URL that Utils.isUrlAccessible rejects marks the message
					// for an error report.
					if (!TextUtils.isEmpty(dialogInfo.getDialogData().getImageUrl()) && !Utils.isUrlAccessible(dialogInfo.getDialogData().getImageUrl())) {
						skip = true;
					}
					// With no button action, gameCode stays empty and the action adds no reason to
					// skip.
					if (dialogInfo.getDialogData().getDialogAsButtonAction() != null) {
						switch (dialogInfo.getDialogData().getDialogAsButtonAction().getType()) {
							case "com.pt.casino.platform.playermessage.DialogButtonActionOpenCashier":
							case "com.pt.casino.platform.playermessage.DialogButtonActionOpenUrl":
								break;
							case "com.pt.casino.platform.playermessage.DialogButtonActionOpenGame":
								gameCode = dialogInfo.getDialogData().getDialogAsButtonAction().getGameCode();
								// gameCode is recorded before the lookup, so the error report
								// names the game that the repository could not find.
								skip = skip || gamesRepository.getGame(dialogInfo.getDialogData().getDialogAsButtonAction().getGameCode()) == null;
								break;
							// A message with an unknown action type is dropped. The remaining
							// snapshot entries and messages already collected are still
							// processed.
							default:
								continue;
						}
					}
				} catch (Exception e) {
					// A parse failure drops that message in the same way as an unknown action type.
					Logger.e(e);
					continue;
				}

				// A skipped message is reported and dropped; it is never re-queued.
				if (skip) {
					sendError(dialogId, gameCode);
					continue;
				}

				// && binds tighter than ||. A message is shown if the activity allows it and no
				// modal dialog is up, or if its behavior is null or Immediate. Example: an
				// Immediate message while a modal dialog is shown is still added to the batch. Any
				// other message is re-queued and retried on a later pass, for example when the
				// dialog status changes.
				if ((canShowDialog() && !DialogsBehaviorUtil.getInstance().getDialogStatusValue())
						|| dialogInfo != null && dialogInfo.getDialogData() != null && (dialogInfo.getDialogData().getDisplayBehavior() == null || dialogInfo.getDialogData().getDisplayBehavior() == DialogData.Behavior.Immediate)) {
					messages.add(responseMessage.getData().getDialogInfoJson());
				} else{
					pendingMessage.add(responseMessage);
				}
			}
		}
		// The local copy keeps the lambda on the same activity even if onPause clears the field in
		// the meantime.
		Activity current = activity;
		if (!messages.isEmpty() && current != null) {
			current.runOnUiThread(() -> commonDialogs.showToasterMessageDialog(current, messages));
		}
	}

	@Override
	public void onPause() {
		// After a plain pause the reference is kept, and canShow being false is what blocks
		// display.
		if (activity != null && (activity.isFinishing() || activity.isChangingConfigurations())) {
			activity = null;
		}
		if (enabled) {
			canShow = false;
			Logger.d("onPause");
		}
	}

	/**
	 * Busy changes feed gameBusy, whose distinct values start a pass through combineLatest.
	 */
	public void onEvent(UKGameBusyEvent event) {
		gameBusy.onNext(event.isBusy());
	}


	private boolean canShowDialog() {
		// An activity that does not implement the listener, or a null activity, is gated by
		// canShow alone.
		return canShow && (!(activity instanceof IMSEngagementMessagesListener) || ((IMSEngagementMessagesListener) activity).canShowDialog());
	}

	private boolean skipMessage() {
		// Returns false when the activity is null or does not implement the listener.
		return activity instanceof IMSEngagementMessagesListener && ((IMSEngagementMessagesListener) activity).isGpasGameLaunched();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Disabling disposes the message subscriptions, and re-enabling alone does not restore
		// them. A later subscribe call rebuilds them.
		if (!enabled && subscription != null) {
			subscription.dispose();
		}
	}

	@Override
	public BehaviorSubject<Boolean> getBehavior() {
		return toasterIsShown;
	}

	@Override
	public void onMessageResumed() {
		toasterIsShown.onNext(true);
	}

	@Override
	public void onMessagePaused() {
		toasterIsShown.onNext(false);
	}

	private void dispose() {
		if (subscription != null && !subscription.isDisposed()) {
			subscription.dispose();
		}
	}
}
