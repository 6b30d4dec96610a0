/*
 * Resolves URL type ids to concrete URLs, using an in-memory cache keyed by url type when it holds
 * every requested type, the game service's getURLs call when a connection is present, and URLs
 * stored as JSON in preferences when it is not. Every wrapper then passes through the same chain:
 * placeholder overrides and template processing, multi-domain rewriting, url-id parameters, and a
 * sort by ascending priority. getUrlByType reduces the sorted list to one URL, probing
 * reachability where needed, while getUrls keeps the first URL per type. loadPredefinedUrls
 * rebuilds the memory cache from the server for every configured UrlType. Each list that comes
 * back from getUrlsInfo is merged into the preferences store for the current login state before it
 * is emitted.
 */
package com.bralevo.middle.geturls;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.bralevo.casino.client.game.proxy.api.IGameService;
import com.bralevo.casino.common.types.game.response.GetUrlsResponseUrlWrapper;
import com.bralevo.casino.common.types.game.response.UMSGetUrlsInfo;
import com.bralevo.casino.gateway.game.messages.GetURLsErrorResponse;
import com.bralevo.casino.gateway.game.messages.GetURLsResponse;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.model.config.InstallerConfig;
import com.bralevo.middle.model.config.UrlsConfig;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.urltemplate.UrlTemplate;
import com.bralevo.nativeclient.prefs.MultiProcessPrefsDB;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Instances share the mutable cachedUrlsMap between the request pipelines, loadPredefinedUrls and
 * the offline fallback; steps that combine several reads or writes on it lock the map itself.
 */
public class GetUrlsImpl implements GetUrls
{
    /**
     * The constant for single url
     */
    private static final int SINGLE_URL = 1;

    /**
     * Tag for logging errors.
     */
    private static final String TAG = GetUrlsImpl.class.getSimpleName();

    /**
     * URL template placeholders regex pattern
     */
    private static final String URL_TEMPLATE_REGEX = "\\[(%1$s)\\]|\\{(%1$s)\\}";

    /**
     * UMS service reference
     */
    private final UmsService ums;

    /**
     * Network reference
     */
    private final Network network;

    /**
     * Repository reference
     */
    private final Repository repository;

    /**
     * UrlTemplate reference
     */
    private final UrlTemplate urlTemplate;

    /**
     * MultiDomain reference
     */
    private final MultiDomain multiDomain;

    /**
     * UrlIds parameter store reference
     */
    private final UrlIdParameterStore parameterStore;

    /**
     * Cached urls map
     */
    private final Map<String, List<GetUrlsResponseUrlWrapper>> cachedUrlsMap;

    /**
     * MultiProcessPrefsDB reference
     */
    private MultiProcessPrefsDB prefs;

    /**
     * Key for logged in user cached urls values
     */
    private static final String LOGGED_IN_CACHED_URLS = "LoggedInCachedUrls";

    /**
     * Key for logged out user cached urls values
     */
    private static final String LOGGED_OUT_CACHED_URLS = "LoggedOutCachedUrls";

    public GetUrlsImpl(final Network network, final UmsService ums, final Repository repository,
            final UrlTemplate urlTemplate, final MultiDomain multiDomain, final UrlIdParameterStore parameterStore,
            final MultiProcessPrefsDB prefs)
    {
        // The synchronized wrapper makes single get and put calls thread-safe; loops over the map
        // and check-then-copy sequences still lock it explicitly.
        cachedUrlsMap = Collections.synchronizedMap(new HashMap<String, List<GetUrlsResponseUrlWrapper>>());
        this.network = network;
        this.ums = ums;
        this.repository = repository;
        this.urlTemplate = urlTemplate;
        this.multiDomain = multiDomain;
        this.parameterStore = parameterStore;
        this.prefs = prefs;
    }

    /**
     * Returns a single url for the given referrer as a single string value.
     *
     * @param urlType the url type
     * @return String urls as a single string
     */
    @Override
    public Single<String> getUrl(final UrlType urlType)
    {
        // Passes the enum's id string, so the same urls-config mapping applies as for a plain
        // string type.
        return getUrl(urlType.id());
    }

    /**
     * Returns the url for the given url type if its mapping is cached, otherwise null.
     *
     * @param urlType the url type
     * @return the url or null
     */
    @Override
    public String getUrlFromCache(String urlType)
    {
        String result = null;
        // A result is only produced when the mapped type is already in memory; otherwise null is
        // returned without any request.
        final String urlMapping = getUrlMapping(urlType);
        if (cachedUrlsMap.get(urlMapping) != null)
        {
            // blockingGet waits for the full getUrlByType pipeline, including the network check,
            // templating and possible reachability probes, and rethrows its error.
            result = getUrl(urlType).blockingGet();
        }
        return result;
    }

    /**
     * Returns a single url for the given referrer as a single string value.
     *
     * @param urlType the url type
     * @return String urls as a single string
     */
    @Override
    public Single<String> getUrl(final String urlType)
    {
        // Null query params and null overrides mean templating receives no query params and no
        // placeholder substitution is done.
        return getUrlByType(urlType, null, null);
    }

    /**
     * Gets url.
     *
     * @param urlType          the url type
     * @param queryParams the url query params
     * @return the url
     */
    @Override
    public Single<String> getUrl(final String urlType, final Map<String, String> queryParams)
    {
        return getUrlByType(urlType, queryParams, null);
    }

    /**
     * @param urlType               {@link String}
     * @param queryParams           {@link Map<String, String>}
     * @param replacedPlaceholdersMap {@link Map<String, String>}
     * @return {@link Single<String>}
     * @see GetUrls#getUrl(String, Map, Map)
     */
    @Override
    public Single<String> getUrl(String urlType, final Map<String, String> queryParams,
            final Map<String, String> replacedPlaceholdersMap)
    {
        return getUrlByType(urlType, queryParams, replacedPlaceholdersMap);
    }

    /**
     * Returns a map of urls for the given referrers.
     *
     * @param urlTypes the list of url types
     * @return Map<String, String> urls
     */
    @Override
    public Single<Map<String, String>> getUrlsByType(final List<UrlType> urlTypes)
    {
        // Enum ids are collected in list order and resolved like string types.
        final List<String> ids = new ArrayList<>();
        for (UrlType urlType : urlTypes)
        {
            ids.add(urlType.id());
        }
        return getUrls(ids);
    }

    /**
     * Returns a map of urls for the given referrers.
     *
     * @param urlTypes the list of referrers
     * @return Map<String, String> urls
     */
    @Override
    public Single<Map<String, String>> getUrls(final List<String> urlTypes)
    {
        // Each requested type is replaced by its urls-config mapping, or kept as is when it has
        // none.
        final List<String> urlTypeMappings = new ArrayList<>();
        for (String urlType : urlTypes)
        {
            String urlMapping = getUrlMapping(urlType);
            urlTypeMappings.add(urlMapping);
        }

        final List<GetUrlsResponseUrlWrapper> cachedUrls = new ArrayList<>();
        // Locking the map makes the all-cached check and the copy one consistent snapshot, even
        // while loadPredefinedUrls is replacing the contents under the same lock.
        synchronized (cachedUrlsMap)
        {
            // Becomes false at the first mapping missing from the cache; an empty request list
            // leaves it true and copies nothing, so the server is then asked with an empty list.
            boolean allUrlsAreCached = true;
            for (String urlType : urlTypeMappings)
            {
                allUrlsAreCached = cachedUrlsMap.containsKey(urlType);
                if (!allUrlsAreCached)
                {
                    break;
                }
            }

            if (allUrlsAreCached)
            {
                for (String urlType : urlTypeMappings)
                {
                    for (GetUrlsResponseUrlWrapper url : cachedUrlsMap.get(urlType))
                    {
                        // Copies are taken because the later map steps mutate wrappers through
                        // setUrl, which would otherwise rewrite the cached entries.
                        cachedUrls.add(
                                new GetUrlsResponseUrlWrapper(url.getUrlType(), url.getUrl(),
                                        url.getPriority()));
                    }
                }
            }
        }

        // The cached path also waits for checkNetworkConnection to complete; defer postpones the
        // cache-or-server choice until subscription.
        return network.checkNetworkConnection()
                .andThen(Observable.defer(new Callable<Observable<GetUrlsResponseUrlWrapper>>()
                {
                    @Override
                    public Observable<GetUrlsResponseUrlWrapper> call() throws Exception
                    {
                        // The choice is all or nothing: if a single type is missing, every
                        // requested type is fetched again through getUrlsInternal.
                        return !cachedUrls.isEmpty() ? Observable.fromIterable(cachedUrls)
                                : getUrlsInternal(urlTypeMappings);
                    }
                }))
                .flatMap(urlTemplateFunc(null, null))
                .map(multiDomainFunc())
                .map(parameterStoreFunc())
                .toSortedList(sortFunc())
                .toMaybe()
                .switchIfEmpty(Maybe.<List<GetUrlsResponseUrlWrapper>>error(new GetUrlsException(Error.IMS_LIST_IS_EMPTY)))
                .toSingle()
                .observeOn(Schedulers.io())
                .map(new Function<List<GetUrlsResponseUrlWrapper>, Map<String, String>>()
                {
                    @Override
                    public Map<String, String> apply(List<GetUrlsResponseUrlWrapper> urlsList) throws Exception
                    {
                        // The list is sorted by ascending priority, so the first wrapper seen per
                        // type wins; for type "a" with priorities 2 (X) and 1 (Y) the map gets
                        // a→Y. Keys are the types carried by the wrappers, not the caller's
                        // unmapped ids.
                        final Map<String, String> urlsMap = new HashMap<>();
                        for (GetUrlsResponseUrlWrapper urlWrapper : urlsList)
                        {
                            if (!urlsMap.containsKey(urlWrapper.getUrlType()))
                            {
                                urlsMap.put(urlWrapper.getUrlType(), urlWrapper.getUrl());
                            }
                        }
                        return urlsMap;
                    }
                });
    }

    /**
     * Clears the cache and loads the urls of all predefined url types into it.
     *
     * @return {@link Completable}
     */
    @Override
    public Completable loadPredefinedUrls()
    {
        // Deferring makes the clear and the type list happen at each subscription rather than when
        // this method is called.
        return Completable.defer(new Callable<CompletableSource>()
        {
            @Override
            public CompletableSource call() throws Exception
            {
                // The memory cache is emptied at subscription and refilled when the request
                // completes, so it stays empty until then.
                cachedUrlsMap.clear();
                final List<UrlType> enumUrlTypes = Arrays.asList(UrlType.values());
                final List<String> urlTypes = new ArrayList<>();

                for (UrlType urlType : enumUrlTypes)
                {
                    urlTypes.add(urlType.id());
                }

                final List<String> urlTypeMappings = new ArrayList<>();
                for (String urlType : urlTypes)
                {
                    // Types without an entry in the urls config are dropped, so only configured
                    // types are requested; with no urls config at all the request list is empty.
                    String urlMapping = getUrlMappingOrEmpty(urlType);
                    if (!TextUtils.isEmpty(urlMapping))
                    {
                        urlTypeMappings.add(urlMapping);
                    }
                }

                // Each subscription gets its own staging map; it only reaches the shared cache in
                // doOnComplete, so an error leaves the memory cache cleared.
                final Map<String, List<GetUrlsResponseUrlWrapper>> loadedUrlsMap = new HashMap<>();
                return Completable.fromObservable(getUrlsInternal(urlTypeMappings)
                        .doOnNext(new Consumer<GetUrlsResponseUrlWrapper>()
                        {
                            @Override
                            public void accept(GetUrlsResponseUrlWrapper urlWrapper) throws Exception
                            {
                                if (!loadedUrlsMap.containsKey(urlWrapper.getUrlType()))
                                {
                                    final List<GetUrlsResponseUrlWrapper> list = new ArrayList<>();
                                    loadedUrlsMap.put(urlWrapper.getUrlType(), list);
                                }
                                // Wrappers are grouped by their own url type, several per type
                                // kept in emission order, each stored as a copy.
                                loadedUrlsMap.get(urlWrapper.getUrlType()).add(new GetUrlsResponseUrlWrapper(urlWrapper.getUrlType(), urlWrapper.getUrl(), urlWrapper.getPriority()));
                            }
                        }))
                        .doOnComplete(new Action()
                        {
                            @Override
                            public void run() throws Exception
                            {
                                synchronized (cachedUrlsMap)
                                {
                                    // Clearing and refilling under the map lock means code that
                                    // locks cachedUrlsMap, such as getUrls, never sees a
                                    // half-filled map.
                                    cachedUrlsMap.clear();
                                    cachedUrlsMap.putAll(loadedUrlsMap);
                                }
                            }
                        });

            }
        });
    }

    /**
     * Returns the url type mapped in the urls config, or the given url type if it has no mapping.
     *
     * @param urlType the url type
     * @return the mapped url type
     */
    @Override
    public String getUrlMapping(String urlType)
    {
        boolean returnEmpty = false;
        // With false, a type that has no mapping comes back unchanged.
        return getUrlMapping(urlType, returnEmpty);
    }

    private String getUrlMappingOrEmpty(String urlType)
    {
        // With true, a type that has no mapping comes back as an empty string, which
        // loadPredefinedUrls uses to skip it.
        boolean returnEmpty = true;
        return getUrlMapping(urlType, returnEmpty);
    }

    private String getUrlMapping(String urlType, boolean returnEmpty)
    {
        // If the urls config maps "A" to "B", both variants return "B"; for an unmapped "C" the
        // result is "C" or "" depending on returnEmpty; a null config counts as unmapped.
        final UrlsConfig urlsConfig = repository.getUrlsConfig();
        if (urlsConfig != null && urlsConfig.containsKey(urlType))
        {
            return urlsConfig.get(urlType);
        }
        return returnEmpty ? "" : urlType;
    }

    /**
     * Returns a single urls for the given referrer as a single string value.
     *
     * @param inUrlType            the  url type
     * @param queryParams        the request query params
     * @param overridePlaceholders the request for overriding placeholders
     * @return the part of url for precise idType
     */
    private Single<String> getUrlByType(final String inUrlType, final Map<String, String> queryParams,
            final Map<String, String> overridePlaceholders)
    {
        // Mapped once at call time, so the mapped value is fixed for this Single even if the urls
        // config changes before subscription.
        final String urlType = getUrlMapping(inUrlType);
        return network.checkNetworkConnection()
                .observeOn(Schedulers.io())
                .andThen(Observable.defer(new Callable<Observable<GetUrlsResponseUrlWrapper>>()
                {
                    @Override
                    public Observable<GetUrlsResponseUrlWrapper> call() throws Exception
                    {
                        // A single get needs no explicit lock; cached wrappers are copied in the
                        // map below for the same setUrl reason as in getUrls.
                        final List<GetUrlsResponseUrlWrapper> cachedUrls = cachedUrlsMap.get(urlType);
                        return cachedUrls != null ?
                                Observable.fromIterable(cachedUrls)
                                        .map(new Function<GetUrlsResponseUrlWrapper, GetUrlsResponseUrlWrapper>()
                                        {
                                            @Override
                                            public GetUrlsResponseUrlWrapper apply(GetUrlsResponseUrlWrapper wrapper)
                                                    throws Exception
                                            {
                                                return new GetUrlsResponseUrlWrapper(wrapper.getUrlType(),
                                                        wrapper.getUrl(), wrapper.getPriority());
                                            }
                                        }) : getUrlsInternal(Collections.singletonList(urlType));
                    }
                }))
                .filter(new Predicate<GetUrlsResponseUrlWrapper>()
                {
                    @Override
                    public boolean test(GetUrlsResponseUrlWrapper getUrlsResponseUrlWrapper) throws Exception
                    {
                        // The offline fallback returns every stored type, so only wrappers whose
                        // type equals the mapped type, ignoring case, are kept.
                        return getUrlsResponseUrlWrapper.getUrlType().equalsIgnoreCase(urlType);
                    }
                })
                .flatMap(urlTemplateFunc(queryParams, overridePlaceholders))
                .map(multiDomainFunc())
                .map(parameterStoreFunc())
                .toSortedList(sortFunc())
                .observeOn(Schedulers.io())
                .flatMapMaybe(new Function<List<GetUrlsResponseUrlWrapper>, Maybe<String>>()
                {
                    @Override
                    public Maybe<String> apply(List<GetUrlsResponseUrlWrapper> urlWrapperList) throws Exception
                    {
                        // Candidates are tried in ascending priority: one that URLUtil rejects is
                        // returned as is without probing, a sole candidate is returned directly,
                        // and otherwise the first one Utils.isUrlAccessible accepts wins; these
                        // probes run on the io scheduler set just above.
                        for (GetUrlsResponseUrlWrapper urlWrapper : urlWrapperList)
                        {
                            final String url = urlWrapper.getUrl();
                            try
                            {
                                if (!URLUtil.isValidUrl(url)
                                        || urlWrapperList.size() == SINGLE_URL || Utils.isUrlAccessible(url))
                                {
                                    return Maybe.just(url);
                                }
                            }
                            catch (Exception e)
                            {
                                // A failing probe is logged and the next candidate is tried.
                                Logger.e(e);
                            }
                        }

                        //pick the first one
                        if (!repository.getRegulationConfig().isCheckUrlEnabled() && urlWrapperList.size() > 0 &&
                                urlWrapperList.get(0) != null)
                        {
                            return Maybe.just(urlWrapperList.get(0).getUrl());
                        }

                        return Maybe
                                .<String>error(new GetUrlsException(Error.IMS_LIST_IS_EMPTY));
                    }
                })
                .switchIfEmpty(Maybe.<String>error(new GetUrlsException(Error.IMS_LIST_IS_EMPTY)))
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Gets sort comparator.
     *
     * @return the sort comparator
     */
    private Comparator<GetUrlsResponseUrlWrapper> sortFunc()
    {
        return new Comparator<GetUrlsResponseUrlWrapper>()
        {
            @Override
            public int compare(GetUrlsResponseUrlWrapper urlWrapper1, GetUrlsResponseUrlWrapper urlWrapper2)
            {
                // Ascending order: a wrapper with priority 1 sorts before one with priority 5.
                return (urlWrapper1.getPriority() - urlWrapper2.getPriority());
            }
        };
    }

    /**
     * Gets parameter store processing function
     *
     * @return the parameter store processing function
     */
    private Function<GetUrlsResponseUrlWrapper, GetUrlsResponseUrlWrapper> parameterStoreFunc()
    {
        return new Function<GetUrlsResponseUrlWrapper, GetUrlsResponseUrlWrapper>()
        {
            @Override
            public GetUrlsResponseUrlWrapper apply(GetUrlsResponseUrlWrapper urlWrapper) throws Exception
            {
                // Parameters are looked up by the wrapper's url type and written into the same
                // wrapper.
                urlWrapper.setUrl(
                        parameterStore.processUrlId(urlWrapper.getUrlType(), urlWrapper.getUrl()));
                return urlWrapper;
            }
        };
    }

    /**
     * Gets multi domain processsing function
     *
     * @return the multi domain processing function
     */
    private Function<GetUrlsResponseUrlWrapper, GetUrlsResponseUrlWrapper> multiDomainFunc()
    {
        return new Function<GetUrlsResponseUrlWrapper, GetUrlsResponseUrlWrapper>()
        {
            @Override
            public GetUrlsResponseUrlWrapper apply(GetUrlsResponseUrlWrapper urlWrapper) throws Exception
            {
                // The URL is rewritten in place on the wrapper passed in.
                urlWrapper.setUrl(multiDomain.processUrl(urlWrapper.getUrl()));
                return urlWrapper;
            }
        };
    }

    /**
     * Gets url template function
     *
     * @param queryParams        the url query params
     * @param overridePlaceholders the overrideing placeholders
     * @return the url template function
     */
    private Function<GetUrlsResponseUrlWrapper, Observable<GetUrlsResponseUrlWrapper>> urlTemplateFunc(
            final Map<String, String> queryParams, final Map<String, String> overridePlaceholders)
    {
        return new Function<GetUrlsResponseUrlWrapper, Observable<GetUrlsResponseUrlWrapper>>()
        {
            @Override
            public Observable<GetUrlsResponseUrlWrapper> apply(final GetUrlsResponseUrlWrapper urlWrapper)
                    throws Exception
            {
                if (overridePlaceholders != null)
                {
                    for (final String placeholderToReplace : overridePlaceholders.keySet())
                    {
                        urlWrapper.setUrl(urlWrapper.getUrl().replaceAll(
                                String.format(URL_TEMPLATE_REGEX, placeholderToReplace),
                                overridePlaceholders.get(placeholderToReplace)));
                    }
                }
                // The URL produced by urlTemplate is written back onto the same wrapper, which is
                // then emitted downstream.
                return urlTemplate
                        .processUrl(urlWrapper.getUrlType(), urlWrapper.getUrl(), queryParams)
                        .map(new Function<String, GetUrlsResponseUrlWrapper>()
                        {
                            @Override
                            public GetUrlsResponseUrlWrapper apply(String url) throws Exception
                            {
                                urlWrapper.setUrl(url);
                                return urlWrapper;
                            }
                        }).toObservable();
            }
        };
    }

    /**
     * Returns a list of url wrappers for the given url type as an observable.
     *
     * @param urlTypes the list of url types
     * @return the list of url wrappers as an observable
     */
    private Observable<GetUrlsResponseUrlWrapper> getUrlsInternal(final List<String> urlTypes)
    {
        // Wrappers are delivered on the main thread, so the steps that fill the memory cache in
        // loadPredefinedUrls run there.
        return getUrlsInfo(urlTypes)
                .toObservable()
                .flatMap(umsInfoToUrlsObservable())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns UMS info as a single
     *
     * @return the info as a single
     */
    private Single<UMSGetUrlsInfo> getUrlsInfo(final List<String> urlTypes)
    {
        // The online or offline branch is chosen when this method is called, not at subscription,
        // from the network manager's state at that moment.
        Single<UMSGetUrlsInfo> result;
        final NCNetworkManager networkManager = network.getNetworkManager();
        if (networkManager != null && networkManager.hasConnection())
        {
            // Deferred so the API call is only made once something subscribes.
            result = Single.defer(new Callable<SingleSource<GetURLsResponse>>()
            {
                @Override
                public SingleSource<GetURLsResponse> call() throws Exception
                {
                    return networkManager.apiCall(GetURLsResponse.class, GetURLsErrorResponse.class, protocolManager ->
                    {
                        final IGameService gameService = protocolManager.getServiceImplementation(IGameService.class);
                        InstallerConfig installerConfig = repository.getInstallerConfig();
                        // Without an installer config, null is sent as the referrer.
                        String cReferrer = installerConfig != null ? installerConfig.getData().getcRefferer() : null;
                        // The casino name from the network configuration is passed as both of the
                        // first two name arguments.
                        gameService.getURLs(urlTypes,
                                network.getNetworkConfiguration().getCasinoName(),
                                network.getNetworkConfiguration().getCasinoName(),
                                network.getNetworkConfiguration().getClientPlatform(),
                                network.getNetworkConfiguration().getClientType(),
                                network.getNetworkConfiguration().getLanguage(),
                                cReferrer);
                    }, true);
                }
            })
                    .map(new Function<GetURLsResponse, UMSGetUrlsInfo>()
                    {
                        @Override
                        public UMSGetUrlsInfo apply(GetURLsResponse getURLsResponse) throws Exception
                        {
                            // Only the response's data object, which holds the url list, goes
                            // downstream.
                            return getURLsResponse.getData();
                        }
                    });
        }
        else
        {
            // The whole offline branch holds the map lock, so loading from preferences and copying
            // out form one step.
            synchronized (cachedUrlsMap)
            {
                // Preferences are read into memory only when the memory cache is empty, so
                // existing in-memory entries take precedence.
                loadCachedUrlsFromPreferences();
                if (cachedUrlsMap.isEmpty())
                {
                    // With neither in-memory nor stored URLs available, the result is a
                    // NO_CONNECTION error.
                    result = Single.error(new GetUrls.GetUrlsException(GetUrls.Error.NO_CONNECTION));
                }
                else
                {
                    // Every cached type is returned whatever urlTypes asked for; getUrlByType
                    // filters them afterwards, while getUrls passes them all through.
                    final List<GetUrlsResponseUrlWrapper> cachedUrlsList = new ArrayList<>();
                    for (List<GetUrlsResponseUrlWrapper> cachedUrlsValue : cachedUrlsMap.values())
                    {
                        for (GetUrlsResponseUrlWrapper url : cachedUrlsValue)
                        {
                            // Copies, as in getUrls: the later steps call setUrl on each wrapper.
                            cachedUrlsList.add(new GetUrlsResponseUrlWrapper(url.getUrlType(), url.getUrl(),
                                    url.getPriority()));
                        }
                    }
                    // Wrapping the copies in UMSGetUrlsInfo lets both branches share
                    // umsInfoToUrlsObservable, so offline lists are also written back to
                    // preferences.
                    UMSGetUrlsInfo umsGetUrlsInfo = new UMSGetUrlsInfo();
                    umsGetUrlsInfo.setUrlList(cachedUrlsList);
                    result = Single.just(umsGetUrlsInfo);
                }
            }
        }
        return result;
    }

    /**
     * Converts UMS info to the list of urls.
     *
     * @return the list of urls
     */
    private Function<UMSGetUrlsInfo, Observable<GetUrlsResponseUrlWrapper>> umsInfoToUrlsObservable()
    {
        return new Function<UMSGetUrlsInfo, Observable<GetUrlsResponseUrlWrapper>>()
        {
            @Override
            public Observable<GetUrlsResponseUrlWrapper> apply(UMSGetUrlsInfo umsGetUrlsInfo) throws Exception
            {
                // Each list is persisted before any wrapper is emitted, so the store is updated
                // even if a later step fails.
                saveCachedUrlsToPreferences(umsGetUrlsInfo.getUrlList().toArray(new
                        GetUrlsResponseUrlWrapper[umsGetUrlsInfo.getUrlList().size()]));
                return Observable
                        .fromIterable(umsGetUrlsInfo.getUrlList());
            }
        };
    }

    /**
     * Method to save cached urls to preferences
     *
     * @param urls the urls to merge with the stored ones
     */
    private void saveCachedUrlsToPreferences(GetUrlsResponseUrlWrapper[] urls)
    {
        Logger.d("saveCachedUrlsToPreferences");
        if (urls != null && urls.length > 0)
        {
            // The store is chosen by the login state at the moment of saving.
            String cachedUrlsKey = repository.getUserInfo().isLoggedIn() ? LOGGED_IN_CACHED_URLS : LOGGED_OUT_CACHED_URLS;
            Map<String, GetUrlsResponseUrlWrapper> updatedUrlsMap = new HashMap<>();
            for (GetUrlsResponseUrlWrapper item : urls)
            {
                // One wrapper per type is kept: of two "a" entries with priorities 1 and 2, only
                // the later one in the array survives, so preferences hold at most one URL per
                // type while memory can hold several.
                updatedUrlsMap.put(item.getUrlType(), item);
            }

            String existingDataJson = prefs.getDB().getString(cachedUrlsKey, "");
            if (!TextUtils.isEmpty(existingDataJson))
            {
                // Stored types missing from the new response are kept, while types present in it
                // replace their stored entries, so the store grows as a union across requests.
                GetUrlsResponseUrlWrapper[] existingData = new Gson().fromJson(existingDataJson, GetUrlsResponseUrlWrapper[].class);
                if (existingData != null && existingData.length > 0)
                {
                    for (GetUrlsResponseUrlWrapper item : existingData)
                    {
                        if (!updatedUrlsMap.containsKey(item.getUrlType()))
                        {
                            updatedUrlsMap.put(item.getUrlType(), item);
                        }
                    }
                }
            }
            if (updatedUrlsMap != null && !updatedUrlsMap.isEmpty())
            {
                GetUrlsResponseUrlWrapper[] updatedData = new GetUrlsResponseUrlWrapper[updatedUrlsMap.values().size()];
                // The merged values are written back as one JSON array under the same key.
                String updatedDataJson = new Gson().toJson(updatedUrlsMap.values().toArray(updatedData), GetUrlsResponseUrlWrapper[].class);
                prefs.getDB().edit().putString(cachedUrlsKey, updatedDataJson).commit();
            }
        }
    }

    /**
     * Method to load cached urls from preferences
     */
    private void loadCachedUrlsFromPreferences()
    {
        Logger.d("loadCachedUrlsFromPreferences");
        // Skipped when memory already has entries, so persisted and live entries are never mixed.
        if (cachedUrlsMap.isEmpty())
        {
            // Reads the store that matches the current login state.
            String cacheKey = repository.getUserInfo().isLoggedIn() ? LOGGED_IN_CACHED_URLS : LOGGED_OUT_CACHED_URLS;
            String data = prefs.getDB().getString(cacheKey, "");
            if (!TextUtils.isEmpty(data))
            {
                GetUrlsResponseUrlWrapper[] urls = new Gson().fromJson(data, GetUrlsResponseUrlWrapper[].class);
                if (urls != null && urls.length > 0)
                {
                    for (GetUrlsResponseUrlWrapper url : urls)
                    {
                        // Entries are grouped into one list per type, mirroring the layout of the
                        // in-memory cache.
                        if (cachedUrlsMap.get(url.getUrlType()) == null)
                        {
                            List<GetUrlsResponseUrlWrapper> list = new ArrayList<>();
                            cachedUrlsMap.put(url.getUrlType(), list);
                        }
                        cachedUrlsMap.get(url.getUrlType()).add(url);
                    }
                }
            }
        }
    }
}
