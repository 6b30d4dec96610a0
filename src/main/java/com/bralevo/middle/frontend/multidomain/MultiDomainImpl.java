/*
 * Selects a working domain and writes it into URLs that carry the domain placeholder.
 * initializeByCdn or initializeByOgw installs a DomainResolver and runs getDomain, which passes
 * the first available domain list to it: domains saved from the front-end server first, then the
 * installer config, then built-in resources. doOnSuccessDomain stores the result or falls back to
 * a built-in default, and processUrl then rewrites URLs with that domain. updateDomains fetches a
 * fresh list from the front-end server and saves it in SharedPreferences, where the next getDomain
 * reads it; storedDomain, isInitialized and skipUrlProcessing are shared by all these calls.
 */
package com.bralevo.middle.frontend.multidomain;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.middle.R;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.frontend.FENetworkManager;
import com.bralevo.middle.frontend.HttpsFENetworkManager;
import com.bralevo.middle.frontend.entity.BootstrapData;
import com.bralevo.middle.frontend.entity.BootstrapRequest;
import com.bralevo.middle.frontend.multidomain.entity.MultiDomainRequest;
import com.bralevo.middle.frontend.multidomain.entity.MultiDomainRequestData;
import com.bralevo.middle.frontend.multidomain.entity.MultiDomainResponse;
import com.bralevo.middle.frontend.tcp.TcpFeNetworkManager;
import com.bralevo.middle.model.config.InstallerConfig;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class MultiDomainImpl implements MultiDomain {

    private static final String LOG_TAG = "MultiDomainImpl";

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    private static final String MULTI_DOMAIN_TEMPLATE_SUFFIX = "_multi";

    private static final String MULTI_DOMAIN_PREFERENCES_NAME = "multi_domain";
    private static final String STORED_LIST = "storedList";

    private static final String CASINO_NAME = "casinoName";

    private static final String CORRELATION_ID_BOOTSTRAP = "corelationIdForBootstrap";
    private static final String CORRELATION_ID_MULTIDOMAIN = "corelationIdForMultidomain";

    /**
     * Joins and splits the domain list stored under STORED_LIST, for example "a.com;b.com".
     */
    private static final String DOMAIN_SEPARATOR = ";";

    private final Context context;
    private final Repository repository;

    private final Analytics analytics;
    private final SharedPreferences sharedPreferences;

    private DomainResolver domainResolver;

    /**
     * Set only when a resolver returns a non-empty domain. A fallback to the built-in default
     * leaves it false, so checkInitializationByCdn and checkInitializationByOgw resolve again.
     */
    private boolean isInitialized;

    private String storedDomain;

    /**
     * When true, processUrl returns URLs unchanged, enabled reports false and updateDomains does
     * nothing.
     */
    private boolean skipUrlProcessing;

    private FENetworkManager networkManager;

    /**
     * Runs on every successful resolution. An empty domain means nothing was reachable or nothing
     * was checked, so the default built-in domain is used. Resetting skipUrlProcessing to false
     * also undoes the true that getDomain sets when it has no lists.
     */
    private final Consumer<String> doOnSuccessDomain = new Consumer<String>() {
        @Override
        public void accept(String domain) {
            storedDomain = domain;
            // If domain is not accessible
            if (TextUtils.isEmpty(storedDomain)) {
                // use default built-in domain
                storedDomain = context.getString(R.string.default_built_in_domain);
                if (TextUtils.isEmpty(storedDomain)) {
                    Logger.d("Default built-in domain was not found: skip domain replacement");
                    skipUrlProcessing = true;
                } else {
                    skipUrlProcessing = false;
                    Logger.d("Using default built-in domain: " + storedDomain);
                }
            } else {
                isInitialized = true;
            }
        }
    };

    public MultiDomainImpl(Context context, Repository repository, Analytics analytics) {
        this.context = context;
        this.repository = repository;
        this.sharedPreferences = context.getSharedPreferences(MULTI_DOMAIN_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.storedDomain = null;
        this.isInitialized = false;
        this.skipUrlProcessing = false;
        this.analytics = analytics;
    }

    @Override
    public Completable initializeByCdn() {
        domainResolver = new CdnDomainResolver(context);
        return initialize();
    }

    @Override
    public Completable initializeByOgw() {
        // Cleared so getDomain does not return the cached domain and the OGW resolver really
        // checks the lists. initializeByCdn keeps it, so after any earlier selection, including
        // the built-in fallback, a CDN initialization reuses that domain at once and marks the
        // instance initialized.
        storedDomain = null;
        domainResolver = new OgwDomainResolver(context, repository, analytics);
        return initialize();
    }

    @Override
    public Completable checkInitializationByCdn() {
        return isInitialized ? Completable.complete() : initializeByCdn();
    }

    @Override
    public Completable checkInitializationByOgw() {
        return isInitialized ? Completable.complete() : initializeByOgw();
    }

    @Override
    public Completable updateDomains() {
        if (skipUrlProcessing) {
            // no domains to process -> skip update
            return Completable.complete();
        }
        // update fe domain request list
        initFENetworkManager(processUrl(repository.getLicenseeEnvironmentConfig().getFrontEndServer()));
        // initFENetworkManager must run first, because getDomains throws while networkManager is
        // null. An empty or missing superDomains list leaves the saved list unchanged. doOnError
        // only logs, so the Completable still fails.
        return getDomains()
                .doOnSuccess(new Consumer<MultiDomainResponse>() {
                    @Override
                    public void accept(MultiDomainResponse multiDomainResponse) {
                        List<String> domainsList = multiDomainResponse.data.superDomains;
                        // domains received
                        if (domainsList != null && !domainsList.isEmpty()) {
                            // send it to preferences
                            sharedPreferences.edit().putString(STORED_LIST, concatListToString(domainsList)).apply();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                        Logger.e("Cannot update domain list: " + throwable.getMessage());
                    }
                })
                .toCompletable();
    }

    @Override
    public String processUrl(String url) {
        return skipUrlProcessing || TextUtils.isEmpty(storedDomain) || TextUtils.isEmpty(url) ? url :
                MultiDomainUtils.replaceWithDomain(url, storedDomain);
    }

    @Override
    public boolean enabled() {
        // True once a domain has been stored, including the built-in default, unless processing is
        // skipped.
        return (storedDomain != null) && !skipUrlProcessing;
    }

    @Override
    public String convertUrlIdToMultiDomain(String url) {
        // Example: "lobby" becomes "lobby_multi".
        return url + MULTI_DOMAIN_TEMPLATE_SUFFIX;
    }

    private Completable initialize() {
        // doOnSuccessDomain runs only on success. If the resolver errors, as CdnDomainResolver
        // does when no domain is reachable, nothing is stored and the Completable fails.
        return getDomain().doOnSuccess(doOnSuccessDomain).toCompletable();
    }

    private Single<String> getDomain() {
        // skip check if domain already picked
        if (!TextUtils.isEmpty(storedDomain)) {
            return Single.just(storedDomain);
        }
        // Domains previously stored from fe server
        final String domains = sharedPreferences.getString(STORED_LIST, null);
        // Domains configured in installer config file
        final InstallerConfig installerConfig = repository.getInstallerConfig();
        final String[] domainsFromResources = context.getResources().getStringArray(R.array.built_in_domains);
        // Sources are tried in priority order and only the first non-empty one is checked. If
        // every domain in that list fails, the next source is not tried.
        if (!TextUtils.isEmpty(domains)) {
            // checking fe domain list
            Logger.d("Checking domains previously stored from FE server");
            return domainResolver.getAvailableDomain(splitDomainList(domains));
        } else if (installerConfig != null && !TextUtils.isEmpty(installerConfig.getData().getDomainsList())) {
            // checking installer domain list
            String domainsFromInstaller = installerConfig.getData().getDomainsList();
            final List<String> split = splitDomainList(domainsFromInstaller);
            Logger.d("Checking domains from native installer");
            return domainResolver.getAvailableDomain(split);
        } else if (domainsFromResources.length > 0) {
            // checking domain list from client resources if other domain lists are unavailable
            Logger.d("Checking built-in domains");
            return domainResolver.getAvailableDomain(Arrays.asList(domainsFromResources));
        } else {
            // With no candidates at all, this flag together with the empty result skips URL
            // processing, unless doOnSuccessDomain finds a built-in default and clears the flag.
            skipUrlProcessing = true;
            Logger.d("No domains to check");
            return Single.just("");
        }
    }

    private void initFENetworkManager(String superdomainsUrl) {
        // An empty URL gives the dummy manager. A URL starting with "http", which includes
        // "https", uses HTTPS. Anything else, such as a bare host, is treated as a TCP address on
        // the front-end port.
        networkManager = !TextUtils.isEmpty(superdomainsUrl) ?
                superdomainsUrl.startsWith(SCHEME_HTTP) || superdomainsUrl.startsWith(SCHEME_HTTPS) ?
                        new HttpsFENetworkManager(superdomainsUrl) :
                        new TcpFeNetworkManager(superdomainsUrl, repository.getLicenseeEnvironmentConfig().getFrontEndPort()) :
                new FENetworkManager.DummyFENetwork();
    }

    private Single<MultiDomainResponse> getDomains() {
        if (networkManager == null) {
            // Reached if getDomains is called before updateDomains has built the network manager.
            throw new IllegalStateException("MultiDomainImpl is not initialized!");
        }
        BootstrapData data = new BootstrapData();
        data.addProperty(new BootstrapData.Property(CASINO_NAME, repository.getLicenseeEnvironmentConfig().getCasinoName()));
        data.addMessage(new MultiDomainRequest(CORRELATION_ID_MULTIDOMAIN, new MultiDomainRequestData()));
        // The multidomain message is wrapped in a bootstrap request that carries the casino name,
        // and each has its own correlation id.
        BootstrapRequest request = new BootstrapRequest(CORRELATION_ID_BOOTSTRAP, data);
        return networkManager.postRequest(request, MultiDomainResponse.class);
    }

    private static List<String> splitDomainList(String domainListString) {
        // Example: "a.com;b.com;" gives [a.com, b.com], because String.split drops trailing empty
        // strings. The returned list is fixed-size.
        return Arrays.asList(domainListString.split(DOMAIN_SEPARATOR));
    }

    private static String concatListToString(List<String> domainsList) {
        StringBuilder domainsListBuilder = new StringBuilder();
        // The separator goes only between items: [a, b, c] gives "a;b;c", which splitDomainList
        // reads back.
        for (int i = 0; i < domainsList.size(); i++) {
            domainsListBuilder.append(domainsList.get(i));
            if (i < domainsList.size() - 1) {
                domainsListBuilder.append(DOMAIN_SEPARATOR);
            }
        }
        return domainsListBuilder.toString();
    }

}
