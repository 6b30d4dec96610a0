/*
 * Supplies jackpot lists for logged-out users by polling two request types every 30 seconds and
 * merging their results into one list. Each poll's list is then re-emitted at 2-second steps until
 * the next poll is due, so subscribers receive a steady stream of items.
 */
package com.bralevo.middle.jackpot;

import android.content.Context;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.jackpot.network.JackpotRequest;
import com.bralevo.middle.jackpot.network.request.ExternalJackpotRequest;
import com.bralevo.middle.jackpot.network.request.SkywindJackpotRequest;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

class ExternalJackpotProvider implements JackpotManagerImpl.JackpotProvider {
    private final Repository repository;
    private final GamesRepository gamesRepository;
    private final MultiDomain multiDomain;
    private final OkHttpClient okHttpClient;
    private Context context;

    ExternalJackpotProvider(Repository repository, GamesRepository gamesRepository, MultiDomain multiDomain, Context context, OkHttpClient okHttpClient) {
        this.repository = repository;
        this.gamesRepository = gamesRepository;
        this.multiDomain = multiDomain;
        this.okHttpClient = okHttpClient;
        this.context = context;
    }

    @Override
    public Observable<List<JackpotManager.JackpotInfo>> getJackpotObservable() {
        Observable<List<JackpotManager.JackpotInfo>> mainJackpotObservable = Observable.interval(0, 30, TimeUnit.SECONDS)
                .map(aLong -> {
                    List<JackpotManager.JackpotInfo> result = new ArrayList<>();
                    // The URL and currency are read again on every tick, so configuration or
                    // language changes take effect at the next poll.
                    String url = multiDomain.processUrl(repository.getLicenseeEnvironmentConfig().getJackpotUrl());
                    String currencyCode = repository.getCurrencyConfig().getFormatByLanguageCode(Utils.getLanguage(context, repository)).getCurrencyCode();
                    // Both requests share one try block. If the first throws, the second is
                    // skipped for this tick; if the second throws, the first request's jackpots
                    // are still returned. Either way a failure yields a list, possibly empty,
                    // instead of ending the stream.
                    try {
                        result.addAll(getJackpotList(new ExternalJackpotRequest(gamesRepository, repository, okHttpClient, currencyCode, url)));
                        result.addAll(getJackpotList(new SkywindJackpotRequest(gamesRepository, repository, okHttpClient, currencyCode)));
                    } catch (Exception e) {
                        Logger.e(e);
                    }

                    return result;
                });
        // Each list is emitted 15 times, at 2, 4, ... 30 s after its poll, because concatMap waits
        // for each delayed item. Fifteen 2-second steps span the 30 s poll period, and flatMap
        // merges the batches from successive polls.
        return mainJackpotObservable.flatMap(jackpotInfos -> Observable.range(1, 15)
                .concatMap(integer -> Observable.just(integer).delay(2, TimeUnit.SECONDS))
                .map(o -> jackpotInfos)
        ).subscribeOn(Schedulers.io());
    }

    /**
     * IOException is not handled here; it reaches the catch in the polling map.
     */
    private List<JackpotManager.JackpotInfo> getJackpotList(JackpotRequest jackpotRequest)  throws IOException{
        return jackpotRequest.execute();
    }
}
