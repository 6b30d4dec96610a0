/*
 * Reconnection policy built on the base callbacks. When the connection drops, it records whether
 * the user was logged in and shows a no-connection dialog. When the connection returns, or on
 * Retry or forceReconnect, it runs a Completable that forces a network reconnect, re-logs in if
 * needed and times out after 15 seconds. Success hides the dialogs, notifies the listener and
 * emits true; failure shows a cannot-connect dialog with Ok.
 */
package com.bralevo.middle.reconnection;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class DefaultReconnectionManager extends BaseReconnectionManager {
	private static final String TAG      = DefaultReconnectionManager.class.getSimpleName();

	/**
	 * Emits false on loss or forceReconnect and true after a successful reconnect; it keeps no
	 * value, so observers see only later events.
	 */
	private final PublishSubject<Boolean> connectionSubject = PublishSubject.create();

	private Disposable                    subscription;

	private Repository                    mRepository;

	/**
	 * Non-null while an attempt is pending or interrupted by onPause; both result handlers reset
	 * it to null, and resume resubscribes to it.
	 */
	private Completable                   reconnectCompletable;

	private Disposable                    socketReconnectSubscription;

	/**
	 * Login state captured when the connection is lost; rawReconnect reads it to decide whether to
	 * re-login.
	 */
	private boolean                       needReLogin;


	public DefaultReconnectionManager(Context context, Lobby lobby, Network network, UserService userService, Repository repository, MiddleLayer middleLayer) {
		super(context, lobby, network, userService, middleLayer);
		mRepository = repository;
	}

	@Override
	public void onResume(FragmentManager fragmentManager, ReconnectionListener listener) {
		super.onResume(fragmentManager, listener);
		resume();
	}

	private void resume() {
		// Three cases: online with an unfinished attempt resubscribes to it; online with the
		// no-connection dialog showing but no attempt starts one; offline with no dialog records
		// the login state for a later re-login.
		if (AndroidUtils.hasConnection(context)) {
			if (reconnectCompletable != null) {
				subscription = reconnectCompletable.subscribe(onReConnect, onReconnectError);
			} else if (isNoConnectionDialogVisible()) {
				reconnectCompletable = reconnect();
				subscription = reconnectCompletable.subscribe(onReConnect, onReconnectError);
			}
		} else if (!isNoConnectionDialogVisible()) {
			needReLogin = mRepository.getUserInfo().isLoggedIn();
		}
		if (socketReconnectSubscription != null && !socketReconnectSubscription.isDisposed()) {
			socketReconnectSubscription.dispose();
		}
		socketReconnectSubscription = network.getReconnectObservable().subscribe(new Consumer<String>() {
			@Override
			public void accept(String s) {
				needReLogin = mRepository.getUserInfo().isLoggedIn();
				// Pushes the current reading straight into networkObservable, skipping the base
				// class's deduplication, so onConnectionEvent or onNoConnectionEvent runs even
				// when device connectivity never changed.
				if(needReLogin) {
					networkObservable.onNext(AndroidUtils.hasConnection(context));
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
				Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disposing stops delivery of this attempt's result, while reconnectCompletable is kept so
		// resume can pick it up again.
		if (subscription != null) {
			subscription.dispose();
			subscription = null;
		}
		if (socketReconnectSubscription != null) {
			socketReconnectSubscription.dispose();
			socketReconnectSubscription = null;
		}
	}

	@Override
	protected void onConnectionEvent() {
		// dispose the current reconnection attempt before starting a new one
		if (subscription != null) {
			subscription.dispose();
		}

		// Always builds a fresh attempt, so a restored connection restarts rather than resumes.
		reconnectCompletable = reconnect();
		subscription = reconnectCompletable.subscribe(onReConnect, onReconnectError);
	}

	@Override
	protected void onNoConnectionEvent() {
		needReLogin = mRepository.getUserInfo().isLoggedIn();
		connectionSubject.onNext(false);
		// Example: offline mode on with the user logged out shows nothing; offline mode off shows
		// the dialog with Retry alone, whatever the login state.
		if (!isNoConnectionDialogVisible() && (needReLogin || !mRepository.getFeatureConfig().isOfflineModeEnabled())) {
			if (mRepository.getFeatureConfig().isOfflineModeEnabled()) {
				showNoConnectionDialog(DialogAction.Close, DialogAction.Retry);
			} else {
				showNoConnectionDialog(DialogAction.Retry);
			}
		}
	}


	@Override
	public void onReconnectionDialogButtonClicked(DialogAction action) {
		switch (action) {
			case Close:
			case Ok:
				// Clearing the flag stops a later attempt from re-logging in after the user chose
				// to leave.
				needReLogin = false;
				// Hide all dialogs and return to the main screen
				hideCannotConnectDialog();
				hideNoConnectionDialog();
				hideFingerprintDialog();
				navigateToMainScreen();
				break;
			case Retry:
				hideCannotConnectDialog();
				hideNoConnectionDialog();
				if (mRepository.getFeatureConfig().isOfflineModeEnabled()) {
					// The dialog is reshown in its Retrying state, keeping Close only when offline
					// mode is enabled.
					showNoConnectionDialog(DialogAction.Close, DialogAction.Retrying);
				} else {
					showNoConnectionDialog(DialogAction.Retrying);
				}

				// Starts only when no attempt is running, reusing a pending reconnectCompletable
				// so an attempt waiting for connectivity is resubscribed rather than rebuilt.
				if (subscription == null || subscription.isDisposed()) {
					if (reconnectCompletable == null) {
						reconnectCompletable = reconnect();
					}
					subscription = reconnectCompletable
							.subscribe(onReConnect, onReconnectError);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void forceReconnect() {
		needReLogin = mRepository.getUserInfo().isLoggedIn();
		connectionSubject.onNext(false);
		// Unlike onNoConnectionEvent, the dialog is shown whatever the login state, and a new
		// attempt always starts.
		if (!isNoConnectionDialogVisible()) {
			if (mRepository.getFeatureConfig().isOfflineModeEnabled()) {
				showNoConnectionDialog(DialogAction.Close, DialogAction.Retry);
			} else {
				showNoConnectionDialog(DialogAction.Retry);
			}
		}
		if (subscription != null) {
			subscription.dispose();
		}
		reconnectCompletable = reconnect();
		subscription = reconnectCompletable.subscribe(onReConnect, onReconnectError);
	}

	@Override
	public Observable<Boolean> observeConnection() {
		return connectionSubject;
	}

	private void navigateToMainScreen() {
		userService.logout();
		listener.navigateToMainScreen();
	}

	private final Action         onReConnect        = new Action() {
		@Override
		public void run() {
			reconnectCompletable = null;
			// While paused the listener is null, so dialogs stay as they are, yet true is still
			// emitted.
			if (listener != null) {
				listener.onReconnected();
				hideNoConnectionDialog();
				hideCannotConnectDialog();
			}
			connectionSubject.onNext(true);
		}
	};

	private final Consumer<Throwable> onReconnectError   = new Consumer<Throwable>() {
		@Override
		public void accept(Throwable throwable) {
			Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
			Logger.e(TAG, TextUtils.isEmpty(throwable.getMessage()) ? "" : throwable.getMessage());
			reconnectCompletable = null;
			if(listener != null) {
				listener.onFailedToReconnect();
				showCannotConnectDialog(DialogAction.Ok);
			}
		}
	};

	private Completable reconnect() {
		// Offline when built, the attempt waits for networkObservable to report true before
		// reconnecting.
		if (AndroidUtils.hasConnection(context)) {
			return rawReconnect();
		} else {
			// wait for the connection to come back before reconnecting
			return networkObservable
					.filter(new Predicate<Boolean>() {
						@Override
						public boolean test(Boolean hasConnection) {
							return hasConnection;
						}
					})
					.flatMapCompletable(new Function<Boolean, Completable>() {
						@Override
						public Completable apply(Boolean connected) {
							return rawReconnect();
						}
					});
		}

	}

	private Completable rawReconnect() {
		// needReLogin is read when this runs: at once when online, or when the connection returns
		// when offline. In the re-login branch the 15 seconds cover reconnect and re-login
		// together; expiry fails with TimeoutException into onReconnectError.
		return !needReLogin ? network.forceReconnect().timeout(15L, TimeUnit.SECONDS)
				: network.forceReconnect().andThen(reLogin()).timeout(15L, TimeUnit.SECONDS) ;
	}

	private Completable reLogin(){
		return userService.reLogin();
	}

}
