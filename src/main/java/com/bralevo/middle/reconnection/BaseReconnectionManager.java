/*
 * Turns raw connectivity readings into connect and disconnect callbacks for a subclass while a
 * screen is resumed. Readings come from the connectivity broadcast receiver and from each resume.
 * networkState passes only changed values on to networkObservable, and the subscription made in
 * doOnResume turns them into onConnectionEvent or onNoConnectionEvent. onResume and onPause must
 * alternate: resume stores the fragment manager and listener and registers the receiver, and pause
 * clears them and unregisters it. The dialog helpers use the support fragment manager when one is
 * set and the framework one otherwise.
 */
package com.bralevo.middle.reconnection;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.analytics.Events;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * <p>Observes the network connection and provides callbacks to the individual
 * implementations in case of connectivity events.
 * The class works with<br>
 * {@link #showCannotConnectDialog} <br>
 * {@link #hideCannotConnectDialog} <br>
 * {@link #showNoConnectionDialog} <br>
 * {@link #hideNoConnectionDialog}</p>
 */
public abstract class BaseReconnectionManager implements ReconnectionManager {

	private static final String		     TAG	            = "BaseReconnectionManager";

	protected final Context              context;

	protected final Network              network;

	protected final UserService          userService;

	private final MiddleLayer 		 	 middleLayer;

	private final IntentFilter           connectivityIntentFilter;

	/**
	 * Raw readings, repeats included; only the filter in the constructor consumes it.
	 */
	private final PublishSubject<Boolean> networkState 	  = PublishSubject.create();

	/**
	 * Deduplicated state; subclasses may also push to it directly, which skips the deduplication.
	 */
	protected final PublishSubject<Boolean> networkObservable = PublishSubject.create();

	private FragmentManager		         fragmentManager;

	private android.support.v4.app.FragmentManager fragmentManagerV4;

	private final Lobby             	 lobby;

	protected ReconnectionListener       listener;

	private Disposable                   networkSubscription;


	protected BaseReconnectionManager(Context  context,
	                                  Lobby    lobby,
	                                  Network  network,
	                                  UserService userService,
	                                  MiddleLayer middleLayer) {
		this.context = context;
		this.lobby = lobby;
		this.network = network;
		this.userService = userService;

		connectivityIntentFilter = new IntentFilter();
		this.middleLayer = middleLayer;
		connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// This subscription lives as long as the object and keeps its last value across pause and
		// resume, so readings true, true, false reach networkObservable as true, false.
		networkState.distinctUntilChanged().subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean hasConnection) {
				networkObservable.onNext(hasConnection);
			}
		});
	}


	@Override
	public void onResume(android.support.v4.app.FragmentManager fragmentManager, ReconnectionListener reconnectionListener) {
		// Only the support fragment manager is kept; the framework one is cleared.
		this.fragmentManager = null;
		this.fragmentManagerV4 = fragmentManager;
		doOnResume(reconnectionListener);
	}

	private void doOnResume(ReconnectionListener reconnectionListener) {

		// Subscribing before pushing the first reading matters, since a PublishSubject does not
		// replay earlier values.
		networkSubscription = networkObservable.subscribe(connected -> {
			if (connected) {
				onConnectionEvent();
			} else {
				onNoConnectionEvent();
			}
		});
		this.listener = reconnectionListener;
		context.registerReceiver(connectionBroadcastReceiver, connectivityIntentFilter);
		// Because of distinctUntilChanged, a resume whose reading equals the last one seen
		// triggers no callback; only changes do.
		networkState.onNext(network.isConnected());
	}

	@Override
	public void onPause() {
		this.fragmentManagerV4 = null;
		this.fragmentManager = null;
		this.listener = null;
		// The receiver is registered only together with this subscription, so skipping unregister
		// when it is null avoids the IllegalArgumentException Android throws for an unregistered
		// receiver, e.g. on a second onPause.
		if (networkSubscription != null) {
			networkSubscription.dispose();
			networkSubscription = null;
			context.unregisterReceiver(connectionBroadcastReceiver);
		}
	}

	protected void showNoConnectionDialog(DialogAction... actions) {
		if (fragmentManagerV4 != null) {
			lobby.showNoConnectionDialog(fragmentManagerV4, actions);
		} else {
			lobby.showNoConnectionDialog(fragmentManager, actions);
		}
	}

	protected void hideNoConnectionDialog() {
		if (fragmentManagerV4 != null) {
			lobby.hideNoConnectionDialog(fragmentManagerV4);
		} else {
			lobby.hideNoConnectionDialog(fragmentManager);
		}
	}

	protected void showCannotConnectDialog(DialogAction... actions) {
		// Sent on each call, before the dialog is shown.
		middleLayer.getAnalytics().sendEvent(Events.just("reconnection_error"));
		if (fragmentManagerV4 != null) {
			lobby.showCannotConnectDialog(fragmentManagerV4, actions);
		} else {
			lobby.showCannotConnectDialog(fragmentManager, actions);
		}
	}

	protected void hideCannotConnectDialog() {
		if (fragmentManagerV4 != null) {
			lobby.hideCannotConnectDialog(fragmentManagerV4);
		} else {
			lobby.hideCannotConnectDialog(fragmentManager);
		}
	}

	protected void hideFingerprintDialog() {
		if (fragmentManagerV4 != null) {
			lobby.hideFingerprintDialog(fragmentManagerV4);
		} else {
			lobby.hideFingerprintDialog(fragmentManager);
		}
	}

	protected boolean isNoConnectionDialogVisible() {
		return fragmentManagerV4 != null ? lobby.isNoConnectionDialogVisible(fragmentManagerV4) : lobby.isNoConnectionDialogVisible(fragmentManager);
	}

    /**
     * This is the "connection restored" callback
     */
    protected abstract void onConnectionEvent();

    /**
     * This is the "connection lost" callback
	 * 	* {@link DefaultReconnectionManager#onNoConnectionEvent()} : shows a "no_connection" dialog
     */
    protected abstract void onNoConnectionEvent();


	private BroadcastReceiver connectionBroadcastReceiver = new  BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads connectivity again on each broadcast rather than parsing the intent;
			// duplicates are filtered downstream.
			networkState.onNext(AndroidUtils.hasConnection(context));
		}
	};
}
