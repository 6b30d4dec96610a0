/*
 * Finds a working domain by opening a Network connection to the licensee server, with each domain
 * substituted into its address. Domains are tried one at a time in list order. The first one that
 * connects is returned, otherwise an empty string.
 */
package com.bralevo.middle.frontend.multidomain;

import android.content.Context;

import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.LicenseeEnvironmentConfig;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.network.NetworkImpl;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

final class OgwDomainResolver implements DomainResolver {

    private static final String LOG_TAG = "OgwDomainResolver";

    private final Context context;
    private final Repository repository;
    private final Analytics analytics;


    OgwDomainResolver(Context context, Repository repository, Analytics analytics) {
        this.context = context;
        this.repository = repository;
        this.analytics = analytics;
    }

    @Override
    public Single<String> getAvailableDomain(final List<String> domainList) {
        // fromCallable sets no scheduler, so the blocking loop runs on whichever thread
        // subscribes.
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // One NetworkImpl is created per call and reused for every domain tried.
                Network network = new NetworkImpl(repository, null, context, analytics);
                LicenseeEnvironmentConfig config = repository.getLicenseeEnvironmentConfig();
                String serverUrl = config.getAddress();
                String selectedDomain;
                for (String domain : domainList) {
                    boolean isSuccess;
                    try {
                        // blockingGet waits for each connect to finish before isConnected is read.
                        // Any exception simply moves on to the next domain.
                        network.connect(context, config.getPort(), MultiDomainUtils.replaceWithDomain(serverUrl, domain), config.isSslEnabled(), 2).blockingGet();
                        isSuccess = network.isConnected();
                    } catch (Exception e) {
                        Logger.i(LOG_TAG, "Cannot access domain: " + domain);
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        selectedDomain = domain;
                        Logger.i(LOG_TAG, "Working domain selected: " + selectedDomain);
                        return domain;
                    }
                }
                // Unlike CdnDomainResolver, an empty list or no reachable domain gives an empty
                // string rather than an error, so MultiDomainImpl falls back to its built-in
                // default.
                selectedDomain = "";
                return selectedDomain;
            }

        });

    }
}
