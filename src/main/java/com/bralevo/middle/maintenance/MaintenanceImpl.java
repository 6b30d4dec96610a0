/*
 * Decides whether maintenance is active by fetching the maintenance URL through GetUrls, and looks
 * up a per-language fallback page URL in stored configuration. checkIsHappening turns the fetched
 * URL into either completion or a MaintenanceHappeningException, then treats an empty-list GetUrls
 * failure as no maintenance. getDefaultPageUrl reads the default URLs and feature configs from
 * Repository and picks the entry for the current language through LanguageManager. The two methods
 * share no state.
 */
package com.bralevo.middle.maintenance;

import android.content.Context;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.model.config.DefaultUrlsConfig;
import com.bralevo.middle.model.config.FeatureConfig;
import com.bralevo.unified.commons.UrlType;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import java.util.Map;

public class MaintenanceImpl implements Maintenance {

    /**
     * A fetched maintenance URL equal to this value, ignoring case, means no maintenance is
     * happening.
     */
    private static final String NO_MAINTENANCE_URL = "1";

    private final GetUrls getUrls;
    private final Repository repository;
    private final LanguageManager languageManager;
    private final Context context;

    public MaintenanceImpl(GetUrls getUrls, Repository repository, LanguageManager languageManager, Context context) {
        this.getUrls = getUrls;
        this.repository = repository;
        this.languageManager = languageManager;
        this.context = context;
    }

    @Override
    public Completable checkIsHappening() {
        return getUrls.getUrl(UrlType.MAINTENANCE)
                .flatMapCompletable(new Function<String, Completable>() {
                    @Override
                    public Completable apply(String url) {
                        // Example: a fetched value of "1" completes, while any other string such
                        // as "maint-page" fails with a MaintenanceHappeningException whose pageUrl
                        // is "maint-page".
                        if (url.equalsIgnoreCase(NO_MAINTENANCE_URL)) {
                            return Completable.complete();
                        } else {
                            return Completable.error(new MaintenanceHappeningException(url));
                        }
                    }
                })
                .onErrorResumeNext(new Function<Throwable, Completable>() {
                    @Override
                    public Completable apply(Throwable throwable) {
                        // Errors from the flatMap above also arrive here, so a
                        // MaintenanceHappeningException falls through and is re-emitted; only a
                        // GetUrlsException with IMS_LIST_IS_EMPTY is turned into completion.
                        if (throwable instanceof GetUrls.GetUrlsException) {
                            switch (((GetUrls.GetUrlsException) throwable).getError()) {
                                case IMS_LIST_IS_EMPTY:
                                    return Completable.complete();
                            }
                        }
                        return Completable.error(throwable);
                    }
                });
    }

    @Override
    public String getDefaultPageUrl() {
        // Stays null unless both configs exist, the maintenance page feature is on, the URL map
        // exists and the map holds the language key.
        String maintenancePageUrl = null;
        DefaultUrlsConfig defaultUrlsConfig = repository.getDefaultUrlsConfig();
        FeatureConfig featureConfig = repository.getFeatureConfig();
        if (null != defaultUrlsConfig && null != featureConfig && featureConfig.isMaintenancePageEnabled()) {
            String languageWithCountryCode = languageManager.getLanguageWithCountryCode(context);
            // Prefers the language-with-country code and falls back to the localized language ISO
            // code only when that is null.
            String languageCode = null != languageWithCountryCode ? languageWithCountryCode : languageManager.getLocalizedLanguage(context).getIsoCode();
            Map<String, String> defaultUrls = defaultUrlsConfig.getDefaultMaintenanceUrls();
            if (null != defaultUrls) {
                maintenancePageUrl = defaultUrls.get(languageCode);
            }
        }
        return maintenancePageUrl;
    }
}
