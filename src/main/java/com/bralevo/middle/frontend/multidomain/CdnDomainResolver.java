/*
 * Picks a working domain by probing a CDN config URL on each candidate domain. The CDN URL comes
 * from a string resource and gets "/layouts.json" appended unless it ends in ".php". Each domain
 * is then substituted into the URL's placeholder and checked with Utils.isUrlAccessible, with all
 * checks running in parallel on the io scheduler. Results are taken in list order, so the earliest
 * accessible domain wins, not the fastest one.
 */
package com.bralevo.middle.frontend.multidomain;

import android.content.Context;
import android.util.Pair;

import com.bralevo.middle.R;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

final class CdnDomainResolver implements DomainResolver {

    private static final String LOG_TAG = "CdnDomainResolver";
    /**
     * Timeout for each domain check, in milliseconds: 15 s becomes 15000.
     */
    private final static long TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    private final Context context;

    CdnDomainResolver(Context context) {
        this.context = context;
    }

    @Override
    public Single<String> getAvailableDomain(final List<String> domainList) {
        // Deferred so the resource is read and the pipeline is built on each subscription, not
        // when the Single is created.
        return Single.defer(new Callable<SingleSource<? extends String>>() {
            @Override
            public SingleSource<? extends String> call() {
                String cdnUrl = context.getString(R.string.configs_CDN);
                if (!cdnUrl.endsWith(".php")) {
                    cdnUrl += "/layouts.json";
                }
                // Without the placeholder no domain is probed. The empty result makes
                // MultiDomainImpl fall back to its built-in default domain.
                if (cdnUrl.contains(MultiDomainUtils.DOMAIN_PLACEHOLDER)) {
                    final String finalCdnUrl = cdnUrl;
                    // concatMapEager subscribes to all checks at once but emits their results in
                    // the order of domainList. For [a, b, c] where b and c pass, b is chosen even
                    // if c answers first.
                    Single<String> singleSource = Observable.fromIterable(domainList)
                            .subscribeOn(Schedulers.io())
                            .concatMapEager(new Function<String, ObservableSource<Pair<String, Boolean>>>() {

                                @Override
                                public ObservableSource<Pair<String, Boolean>> apply(String domain) {
                                    return checkDomainAccessibility(finalCdnUrl, domain)
                                            .subscribeOn(Schedulers.io())
                                            .toObservable();
                                }

                            })
                            .filter(new Predicate<Pair<String, Boolean>>() {

                                @Override
                                public boolean test(Pair<String, Boolean> domainResultPair) throws Exception {
                                    // Only accessible pairs pass. firstOrError then takes the
                                    // first one and disposes the remaining checks. When none pass,
                                    // including for an empty domainList, it fails with
                                    // NoSuchElementException, so the Single errors instead of
                                    // emitting an empty string.
                                    return domainResultPair.second;
                                }

                            })
                            .firstOrError()
                            .map(new Function<Pair<String, Boolean>, String>() {

                                @Override
                                public String apply(Pair<String, Boolean> domainResultPair) {
                                    final String domain = domainResultPair == null ? null :
                                            domainResultPair.first;
                                    Logger.i(LOG_TAG, "Working domain selected: " + domain);
                                    return domain;
                                }

                            });
                    return singleSource;
                } else {
                    Logger.i(LOG_TAG, "Config CDN does not contain domain placeholder");
                    return Single.just("");
                }
            }

        });
    }

    /**
     * Never errors. Any exception from building the URL or from the check is logged and reported
     * as false, so one bad domain cannot abort the whole concatMapEager chain.
     */
    private Single<Pair<String, Boolean>> checkDomainAccessibility(final String cdnUrl, final String domain) {
        return Single.fromCallable(new Callable<Pair<String, Boolean>>() {
            @Override
            public Pair<String, Boolean> call() throws Exception {
                boolean isSuccess;
                try {
                    isSuccess = Utils.isUrlAccessible(MultiDomainUtils.replaceWithDomain(cdnUrl, domain), TIMEOUT);
                    Logger.i(LOG_TAG, "Domain " + domain + " is accessible: " + isSuccess);
                } catch (Exception e) {
                    Logger.i(LOG_TAG, "Cannot access domain: " + domain);
                    isSuccess = false;
                }
                return new Pair<>(domain, isSuccess);
            }
        });
    }


}
