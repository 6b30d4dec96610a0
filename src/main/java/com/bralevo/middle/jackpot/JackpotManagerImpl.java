/*
 * Keeps one jackpot provider active at a time, chosen by login state, and republishes its lists
 * through a BehaviorSubject that game views read. The constructor registers an OGW provider for
 * logged-in users and an external provider for logged-out users, then switches provider on each
 * matching login event; onStart picks the provider from the current user state. Each per-game
 * observable reduces the latest list to that game's highest value, adds a step-based increase over
 * time, and formats the result as money on the main thread.
 */
package com.bralevo.middle.jackpot;

import android.content.Context;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.utils.Logger;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class JackpotManagerImpl implements JackpotManager {

	/**
	 * Replays the most recent list to new subscribers, so a game view opened later gets a value
	 * without waiting for the next poll or notification.
	 */
	private BehaviorSubject<List<JackpotInfo>> jackpotUpdateSubject = BehaviorSubject.create();

	private Disposable subscription;
	private Map<LoginState, JackpotProvider> providers = new HashMap<>();
	private UserService userService;

	public JackpotManagerImpl(Network network, UserService userService, Repository repository, GamesRepository gamesRepository, MultiDomain multiDomain, Context context, OkHttpClient okHttpClient) {
		this.userService = userService;

		JackpotManagerImpl.this.providers.put(LoginState.LoggedIn, new OGWJackpotProvider(context, network, repository, gamesRepository, okHttpClient));
		JackpotManagerImpl.this.providers.put(LoginState.LoggedOut, new ExternalJackpotProvider(repository, gamesRepository, multiDomain, context, okHttpClient));

		userService.getLoginEventObservable().subscribe(new Consumer<LoginEvent>() {
			@Override
			public void accept(LoginEvent loginEvent) {
				// Login events for states without a provider are ignored, which keeps
				// providers.get in updateProvider from returning null.
				if (providers.keySet().contains(loginEvent.loginState)) {
					updateProvider(loginEvent.loginState);
				}
			}
		});
	}


	private void updateProvider(LoginState loginState) {
		// Disposing the previous subscription first ensures that only one provider feeds the
		// subject at a time.
		if (subscription != null && !subscription.isDisposed()) {
			subscription.dispose();
		}
		JackpotProvider provider = providers.get(loginState);
		// combineLatest waits until both the provider and the user state have emitted once. The
		// combiner discards the user state, so every user state change re-pushes the last jackpot
		// list.
		subscription = Observable.<List<JackpotInfo>, UserState, List<JackpotInfo>>combineLatest(
                provider.getJackpotObservable()
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                            }
                        }),
                userService.getUserStateObservable(),
                new BiFunction<List<JackpotInfo>, UserState, List<JackpotInfo>>() {
                    @Override
                    public List<JackpotInfo> apply(List<JackpotInfo> jackpotInfos, UserState userState) {
                        return jackpotInfos;
                    }
                }
        ).subscribe(new Consumer<List<JackpotInfo>>() {
            @Override
            public void accept(List<JackpotInfo> jackpotInfos) throws Exception {
                jackpotUpdateSubject.onNext(jackpotInfos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                // Only this provider's stream ends; the subject stays open, so the provider of the
                // next login state or onStart delivers jackpots again.
            }
        });
	}

	@Override
	public Observable<String> getSimpleGameJackpotObservable(GameInfo gameInfo) {
		return jackpotUpdateSubject.map(new Function<List<JackpotInfo>, Long>() {
			@Override
			public Long apply(List<JackpotInfo> jackpotInfoList) {
				JackpotInfo simpleJackpotInfo = null;
				// A game without a jackpot id, or with no matching entry, maps to -1, which the
				// filter below removes.
				if (gameInfo.getJackpotId() != null && !gameInfo.getJackpotId().isEmpty()) {
					simpleJackpotInfo = findJackpotInfo(gameInfo.getJackpotId(), jackpotInfoList);
				}
				Long simpleGameJackpotValue;
				if (simpleJackpotInfo == null) {
					simpleGameJackpotValue = -1l;
				} else {
					long val = 0l;
					for (int i = 0; i < simpleJackpotInfo.getValues().size(); i++) {
						Long itValue = simpleJackpotInfo.getValues().valueAt(i);
						if (itValue != null && itValue > val) {
							val = itValue;
						}
					}
					// Example: values {1: 10000, 5: 25000}, step 5, created 12.7 s ago. The
					// maximum 25000 plus 5 × 12 whole seconds gives 25060. With step 0 the value
					// does not change, and distinctUntilChanged drops the repeated emissions.
					simpleGameJackpotValue = (long) JackpotInfo.calculateFakeJackpotIncrease(val, simpleJackpotInfo.step, simpleJackpotInfo.timeStamp);
				}
				return simpleGameJackpotValue;
			}
		}).filter(s -> s > 0)
				.distinctUntilChanged()
				.map(val -> userService.formatMoney(val))
				.toFlowable(BackpressureStrategy.LATEST)
				.toObservable()
				.observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public void onStart() {
		updateProvider(userService.getUserState().isLoggedIn ? LoginState.LoggedIn : LoginState.LoggedOut);
	}

	/**
	 * The exact-id match ignores case; the prefix fallback uses case-sensitive startsWith.
	 * Example: gameId "slot" with jackpots "slot_a" {1: 500} and "slot_b" {1: 300, 2: 900} returns
	 * slot_b.
	 */
	private JackpotInfo findJackpotInfo(String gameId, List<JackpotInfo> jackpots) {
		if (jackpots == null) {
			return null;
		}
		JackpotInfo gameJackpotInfo = null;
		for (JackpotInfo jackpotInfo : jackpots) {
			if (jackpotInfo.getJackpotId().equalsIgnoreCase(gameId)) {
				gameJackpotInfo = jackpotInfo;
				break;
			}
		}

		// no exact match: take the prefixed jackpot holding the highest value
		if (gameJackpotInfo == null) {
			// Starting from 0 with a strict comparison means only positive values qualify, and
			// ties keep the earlier jackpot. If no prefixed jackpot has a positive value, null is
			// returned.
			long maxValue = 0;
			for (JackpotInfo secondTypeJackpotInfo : jackpots) {
				if (secondTypeJackpotInfo.getJackpotId().startsWith(gameId)) {
					for (int i = 0; i < secondTypeJackpotInfo.getValues().size(); i++) {
						long value = secondTypeJackpotInfo.getValues().valueAt(i);
						if (value > maxValue) {
							maxValue = value;
							gameJackpotInfo = secondTypeJackpotInfo;
						}
					}
				}
			}
		}
		return gameJackpotInfo;
	}

	/**
	 * Each emission is a complete list that replaces the previous one downstream.
	 */
	interface JackpotProvider {
		Observable<List<JackpotInfo>> getJackpotObservable();
	}
}
