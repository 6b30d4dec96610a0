/*
 * Builds the logged-in jackpot list from three sources: push notifications for regular jackpots,
 * push notifications for redesigned jackpots, and a Skywind request polled every 30 seconds.
 * Regular jackpots accumulate in a per-provider map across notifications, while the redesigned and
 * Skywind lists hold only their latest message or poll. Each source starts with an initial item,
 * so combineLatest can emit a concatenated list before all three have real data, and again
 * whenever any source changes.
 */
package com.bralevo.middle.jackpot;

import android.content.Context;
import android.util.SparseArray;

import com.bralevo.casino.client.game.proxy.api.IGameService;
import com.bralevo.casino.common.types.game.response.JackpotUpdateInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdateRedesignInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdates;
import com.bralevo.casino.common.types.game.response.JackpotUpdatesRedesign;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesNotification;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesRedesignNotification;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.jackpot.network.request.SkywindJackpotRequest;
import com.bralevo.middle.network.Network;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class OGWJackpotProvider implements JackpotManagerImpl.JackpotProvider {
	/**
	 * A shared empty list used only as the initial item of the redesign and Skywind streams;
	 * nothing adds to it.
	 */
	private final List<JackpotManager.JackpotInfo> START_VALUE = new ArrayList<>();
	private final Network network;
	private final Repository repository;
	private final GamesRepository gamesRepository;
	private final WeakReference<Context> contextWeakReference;
	/**
	 * Later notifications replace entries per game but never remove any, so games missing from a
	 * later notification keep their last values. The map outlives individual subscriptions because
	 * the manager reuses this provider across login switches.
	 */
	private Map<String, JackpotManager.JackpotInfo> collectedRegularJackpots = new HashMap<>();
	private final OkHttpClient okHttpClient;

	OGWJackpotProvider(Context context, Network network, Repository repository, GamesRepository gamesRepository, OkHttpClient okHttpClient) {
		this.network = network;
		this.repository = repository;
		this.gamesRepository = gamesRepository;
		this.okHttpClient = okHttpClient;
		this.contextWeakReference = new WeakReference<>(context);
	}


	@Override
	public Observable<List<JackpotManager.JackpotInfo>> getJackpotObservable() {
		// All three sources are built when this method runs, so update requests and handler
		// registration happen at call time, before anyone subscribes.
		return Observable.combineLatest(
				getRegularJackpotObservable(),
				getRedesignJackpotObservable(),
				getSkywindJackpotObservable(),
				new Function3<Collection<JackpotManager.JackpotInfo>, List<JackpotManager.JackpotInfo>, List<JackpotManager.JackpotInfo>, List<JackpotManager.JackpotInfo>>() {
					@Override
					public List<JackpotManager.JackpotInfo> apply(Collection<JackpotManager.JackpotInfo> externalJackpots, List<JackpotManager.JackpotInfo> redesignJackpots, List<JackpotManager.JackpotInfo> skywindJackpots) {
			Logger.d("externalJackpots" + externalJackpots.size());

			List<JackpotManager.JackpotInfo> jackpotList = new ArrayList<>();
			jackpotList.addAll(externalJackpots);
			jackpotList.addAll(redesignJackpots);
			jackpotList.addAll(skywindJackpots);
			return jackpotList;
		}
    });
	}


	private Observable<Collection<JackpotManager.JackpotInfo>> getRegularJackpotObservable() {
		IGameService api = network.getNetworkManager().getServiceImplementation(IGameService.class);
		// Both notification sources make this call, so each getJackpotObservable call invokes
		// subscribeJackpotUpdates twice.
		api.subscribeJackpotUpdates();
		network.getNetworkManager().clearMessageHandlers(JackpotUpdatesNotification.class);
		return network.getNetworkManager().registerEventHandler(JackpotUpdatesNotification.class).map(jackpotUpdatesNotification -> {
			// A notification without data or without a map leaves the collection unchanged and
			// re-emits its current contents.
			if (jackpotUpdatesNotification != null && jackpotUpdatesNotification.getData() != null && ((JackpotUpdateInfo) jackpotUpdatesNotification.getData()).getJackpotUpdates() != null) {
				Map<String, List<JackpotUpdates>> jackpotUpdatesMap = ((JackpotUpdateInfo) jackpotUpdatesNotification.getData()).getJackpotUpdates();
				for (String game : jackpotUpdatesMap.keySet()) {
					JackpotManager.JackpotInfo jackpotInfo = new JackpotManager.JackpotInfo();
					jackpotInfo.jackpotId = game;
					jackpotInfo.values = new SparseArray<>();
					jackpotInfo.step = 0;
					for (JackpotUpdates jackpotUpdates : jackpotUpdatesMap.get(game)) {
						// Entries missing a coin size or a jackpot value are skipped, and a
						// repeated coin size overwrites the earlier value.
						if (jackpotUpdates != null && jackpotUpdates.getCoinSize() != null && jackpotUpdates.getJackpot() != null) {
							jackpotInfo.values.put(jackpotUpdates.getCoinSize().intValue(), jackpotUpdates.getJackpot());
						}
					}
					collectedRegularJackpots.put(game, jackpotInfo);
				}
			}
			// Returns a copy of values(), so the combiner never reads the map while it changes.
			// The startWith item holds whatever earlier notifications collected.
			Collection<JackpotManager.JackpotInfo> snapshot = new ArrayList<>(collectedRegularJackpots.values());
			return snapshot;
		}).startWith(new ArrayList<JackpotManager.JackpotInfo>(collectedRegularJackpots.values()));
	}

	private Observable<List<JackpotManager.JackpotInfo>> getRedesignJackpotObservable() {
		IGameService api = network.getNetworkManager().getServiceImplementation(IGameService.class);
		api.subscribeJackpotUpdates();
		network.getNetworkManager().clearMessageHandlers(JackpotUpdatesRedesignNotification.class);
		return network.getNetworkManager().registerEventHandler(JackpotUpdatesRedesignNotification.class).map(jackpotUpdatesRedesignNotification -> {
			List<JackpotManager.JackpotInfo> result = new ArrayList<>();
			if (jackpotUpdatesRedesignNotification != null && jackpotUpdatesRedesignNotification.getData() != null && ((JackpotUpdateRedesignInfo) jackpotUpdatesRedesignNotification.getData()).getJackpotUpdates() != null) {

				Map<String, JackpotUpdatesRedesign> jackpotUpdatesMap = ((JackpotUpdateRedesignInfo) jackpotUpdatesRedesignNotification.getData()).getJackpotUpdates();
				// The map is built afresh for each notification, so entries sharing a game code
				// merge into one JackpotInfo keyed by level.
				Map<String, JackpotManager.JackpotInfo> jackpotsMapResult = new HashMap<>();
				for (JackpotUpdatesRedesign jackpot : jackpotUpdatesMap.values()) {
					JackpotManager.JackpotInfo jackpotInfo = jackpotsMapResult.get(jackpot.getGameCode());
					if (jackpot != null && jackpot.getGameCode() != null) {
						if (jackpotInfo == null) {
							jackpotInfo = new JackpotManager.JackpotInfo();
							jackpotInfo.jackpotId = jackpot.getGameCode();
							jackpotInfo.values = new SparseArray<>();
							jackpotInfo.step = 0;
							jackpotsMapResult.put(jackpot.getGameCode(), jackpotInfo);
						}
						// without a max win the value is computed from bet and seed multipliers plus the fixed win (in cents)
						Long jackpotValue = (jackpot.getMaxWin() != null && jackpot.getMaxWin().doubleValue() != 0.0)
								? jackpot.getMaxWin().longValue() * 100L
								: Math.round(jackpot.getBetMult().doubleValue() * jackpot.getMaxBet().doubleValue() * 100.0 + jackpot.getSeedMult().doubleValue() * jackpot.getMaxBet().doubleValue() * 100.0 + jackpot.getFixedWin().doubleValue() * 100.0);

						// The level must be a decimal integer string; otherwise parseInt throws,
						// and the error ends the combined stream. Example: without a max win,
						// betMult 2, maxBet 10, seedMult 0.5 and fixedWin 3 give 2000 + 500 + 300
						// = 2800. A max win of 25 gives 2500.
						jackpotInfo.values.put(Integer.parseInt(jackpot.getLevel()), jackpotValue);
					}
					if (jackpotInfo != null) {
						result.add(jackpotInfo);
					}
				}
			}
			// A notification lacking data yields an empty list here, unlike the regular source,
			// which keeps its earlier values.
			return result;
		}).startWith(START_VALUE);

	}

	/**
	 * Polls immediately and then every 30 s, using the user's balance currency. A failed poll is
	 * logged and emits an empty list, so Skywind jackpots disappear from the combined list until a
	 * later poll succeeds.
	 */
	public Observable<List<JackpotManager.JackpotInfo>> getSkywindJackpotObservable() {
		return Observable.interval(0, 30, TimeUnit.SECONDS)
				.map(aLong -> {
					List<JackpotManager.JackpotInfo> result = new ArrayList<>();
					try {
						String currencyCode = repository.getUserInfo().getBalanceInfo().getCurrencyId();
						result.addAll(new SkywindJackpotRequest(gamesRepository, repository, okHttpClient, currencyCode).execute());
					} catch (Exception e) {
						Logger.e(e);
					}
					return result;
				}).startWith(START_VALUE).subscribeOn(Schedulers.io());
	}
}
