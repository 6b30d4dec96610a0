/*
 * Sends analytics events to a TrackersHub whose trackers are built in init from the SDK list in
 * the licensee config. Until init finishes, events and screen tags are queued in memory and the
 * whole queue is written as JSON to private shared preferences, so the queue survives a restart.
 * Once init completes, the stored queue is read back and replayed through sendEvent. Each live
 * event first gets a set of standard placeholders filled from the middle layer. The constructor
 * must run before init, and init must run before any event reaches a tracker.
 */
package com.bralevo.middle.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.appdynamics.AppDynamicsTracker;
import com.bralevo.middle.analytics.appsflyer.AppsFlyerTracker;
import com.bralevo.middle.analytics.dysdk.DyApiTracker;
import com.bralevo.middle.analytics.elasticsearch.ElasticSearchTracker;
import com.bralevo.middle.analytics.gts.GoogleTagManagerTracker;
import com.bralevo.middle.analytics.localytics.LocalyticsTracker;
import com.bralevo.middle.analytics.mexos.MexosAppsFlyerTracker;
import com.bralevo.middle.analytics.otherlevels.OtherLevelsTracker;
import com.bralevo.middle.analytics.urbanairship.UrbanAirshipTracker;
import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.network.NetworkConfiguration;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.analytics.AnalyticsEvent;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class AnalyticsImpl implements Analytics {

    public static final String OTHER_LEVELS = "OtherLevels";

    //Tracker SDK names
    private static final String LOCALYTICS = "Localytics";
    private static final String DYSDK = "DYSDK";
    private static final String APPSFLYER = "AppsFlyer";
    private static final String GOOGLE_TAG_MANAGER = "Firebase";
    private static final String URBAN_AIRSHIP = "UrbanAirship";
    private static final String XTREME_PUSH = "Xtremepush";
    private static final String ELASTIC_SEARCH = "ElasticSearch";
    private static final String BRANCH = "Branch";
    private static final String APP_DYNAMICS = "app_dynamics";
    private static final String BRALEVO_ANALYTICS = "Bralevo Analytics";
    private static final String MEXOS_APPSFLYER = "Mexos AppsFlyer";

    private static final String CASINO_ANALYTICS = "CasinoAnalytics";

    private static final String PREFS = "analytics_prefs";
    private static final String SAVED_EVENTS_KEY = "saved_events_key";
    private static final String IS_FIRST_LOGIN = "first_login";

    private final Context context;
    private final Settings settings;
    private final TrackersHub tracker;
    private boolean isInitialized;
    /**
     * Pre-init queue; each saveEvent rewrites the stored JSON from this whole list, so the list
     * and the stored copy hold the same events.
     */
    private List<AnalyticsEvent> savedEvents = new CopyOnWriteArrayList<>();
    /**
     * Start times keyed by event name; a second save under the same name replaces the first.
     */
    private Map<String, Long> eventsStartTime = new HashMap<>();
    private SharedPreferences mPrefs;
    private MiddleLayer middleLayer;

    private AnalyticsEvent lastTaggedScreen;

    public AnalyticsImpl(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
        this.tracker = new TrackersHub();
        this.isInitialized = false;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void init(Application application, MiddleLayer middleLayer) {
        this.middleLayer = middleLayer;
        LicenseeSdkConfig config = middleLayer.getRepository().getSdkConfig();
        // The hub is cleared and the flag dropped so a repeated init rebuilds the tracker list
        // from the current config.
        this.tracker.clearTrackers();
        this.isInitialized = false;
        // SDK names that match no branch below add no tracker.
        for (SdkInfo sdkInfo : config.getSdks()) {
            String sdkName = sdkInfo.getName();
            if (LOCALYTICS.equalsIgnoreCase(sdkName)) {
                LocalyticsTracker tracker = new LocalyticsTracker(sdkInfo, middleLayer.getUserService());
                this.tracker.addTracker(tracker);
            } else if (DYSDK.equalsIgnoreCase(sdkName)) {
                this.tracker.addTracker(new DyApiTracker(sdkInfo, middleLayer.getPromotions()));
            } else if (MEXOS_APPSFLYER.equalsIgnoreCase(sdkName)) {
                this.tracker.addTracker(new MexosAppsFlyerTracker(middleLayer, sdkInfo));
            } else if (APPSFLYER.equalsIgnoreCase(sdkName)) {
                this.tracker.addTracker(new AppsFlyerTracker(middleLayer, sdkInfo));
            } else if (OTHER_LEVELS.equalsIgnoreCase(sdkName)) {
                this.tracker.addTracker(new OtherLevelsTracker(sdkInfo));
            } else if (GOOGLE_TAG_MANAGER.equalsIgnoreCase(sdkName)) {
                this.tracker.addTracker(new GoogleTagManagerTracker(sdkInfo));
            } else if (URBAN_AIRSHIP.equalsIgnoreCase(sdkName)) {
                this.tracker.addTracker(new UrbanAirshipTracker(sdkInfo));
            } else if (XTREME_PUSH.equalsIgnoreCase(sdkName)) {
                // no tracker is added for this SDK
            } else if (ELASTIC_SEARCH.equals(sdkName)) {
                // Matched case-sensitively, unlike the names checked above with equalsIgnoreCase.
                this.tracker.addTracker(new ElasticSearchTracker(sdkInfo, middleLayer.getOkHttpClient()));
            } else if (APP_DYNAMICS.equals(sdkName)) {
                this.tracker.addTracker(new AppDynamicsTracker(sdkInfo));
            }
        }
        // The flag must be true before sendSavedEvents, because sendEvent would otherwise queue
        // the replayed events again.
        this.tracker.init(application);
        this.isInitialized = true;
        sendSavedEvents();
    }

    @Override
    public void sendEvent(AnalyticsEvent event) {
        if (isInitialized) {
            // On the first sign-in, the stored flag still has its default of true, so
            // on_first_login goes out once and the flag is set to false; later sign-ins skip it.
            // That extra event goes straight to the hub without addNecessaryParams.
            if (event.getAction().equalsIgnoreCase("on_sign_in")) {
                if (settings.getCustomBool(IS_FIRST_LOGIN, true)) {
                    tracker.sendEvent(Events.just("on_first_login"));
                    settings.setCustomValue(IS_FIRST_LOGIN, false);
                }
            }
            // Fills placeholders on the same event object before the hub sees it.
            addNecessaryParams(event);
            tracker.sendEvent(event);
        } else {
            saveEvent(event);
        }
    }

    private void addNecessaryParams(AnalyticsEvent event) {
        //add placeHolder
        if (middleLayer == null) {
            // Placeholders need the middle layer, which is only set by init.
            return;
        }

        // Each block below fills a key only when it is absent, so values the caller already put on
        // the event are kept.
        Map<String, String> placeHolders = event.getPlaceholders();
        //{username}
        if (!placeHolders.containsKey("{username}")) {
            // The username is added only when the login name is non-empty.
            if (!TextUtils.isEmpty(middleLayer.getRepository().getUserInfo().getLoginCredentials().getLoginName())) {
                event.withPlaceholder("{username}", middleLayer.getRepository().getUserInfo().getLoginCredentials().getLoginName());
            } else {
                placeHolders.remove("{username}");
            }
        }
        //{playMode}
        if (!placeHolders.containsKey("{playMode}")) {
            // Set to "real" for a logged-in user and "anonymous" otherwise.
            event.withPlaceholder("{playMode}",
                    middleLayer.getRepository().getUserInfo().isLoggedIn() ? "real" : "anonymous");
        }

        //{originId}
        if (!placeHolders.containsKey("{originId}")) {
            event.withPlaceholder("{originId}", middleLayer.getRepository().getLicenseeEnvironmentConfig().getCasinoName());
        }
        //{serial}
        if (!placeHolders.containsKey("{serial}")) {
            event.withPlaceholder("{serial}", middleLayer.getNetwork().getNetworkConfiguration().getDeviceId());
        }
        //{env}
        if (!placeHolders.containsKey("{env}")) {
            NetworkConfiguration configuration = middleLayer.getNetwork().getNetworkConfiguration();
            // Joined as osName;osVersion;deviceType from the network configuration.
            event.withPlaceholder("{env}",
                    configuration.getOsName() + ";" + configuration.getOsVersion() + ";" + configuration.getDeviceType());
        }
        //{clientVersion}
        if (!placeHolders.containsKey("{clientVersion}")) {
            event.withPlaceholder("{clientVersion}", middleLayer.getRepository().getAboutInfo().getVersionName());
        }
        //{clientSessionId}
        if (!placeHolders.containsKey("{clientSessionId}")) {
            event.withPlaceholder("{clientSessionId}", middleLayer.getRepository().getClientSessionId());
        }

        // {app_version}
        if (!placeHolders.containsKey("{app_version}")) {
            try {
                // If the package lookup fails, the stack trace is printed and {app_version} stays
                // unset for this event.
                event.withPlaceholder("{app_version}", getAppVersion(context));
            } catch (PackageManager.NameNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // {orientation}
        if (!placeHolders.containsKey("{orientation}")) {
            event.withPlaceholder("{orientation}", getDeviceOrientation(context));
        }
    }

    private static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        // The integer versionCode becomes a string, so 42 gives "42".
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
    }

    private static String getDeviceOrientation(Context context) {
        // Any value other than landscape, including an undefined orientation, is reported as
        // portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    @Override
    public void tagScreen(AnalyticsEvent screen) {
        // Recorded even before init, so getLastTaggedScreen reflects the latest call either way.
        lastTaggedScreen = screen;
        if (isInitialized) {
            tracker.tagScreen(screen);
        } else {
            // A screen queued here is later replayed through sendEvent together with the other
            // queued events, not through tagScreen.
            saveEvent(screen);
        }
    }

    @Override
    public void trySendEvent(AnalyticsEvent event) {
        if (isInitialized) {
            sendEvent(event);
        } else {
            saveEvent(event);
        }
    }

    @Override
    public Tracker getTracker() {
        return tracker;
    }

    @Override
    public void sendUrlEvent(String urlId, String url) {
        // Ids with no mapped event type send nothing. A deposit URL id becomes "deposit_opened",
        // with the URL in the {url} placeholder.
        String eventType = eventTypeForUrlId(urlId);
        if (eventType != null) {
            sendEvent(Events.just(eventType).withPlaceholder("{url}", url));
        }
    }

    private String eventTypeForUrlId(String urlId) {
        // Ids match case-insensitively. A matching UrlType outside the five listed types keeps the
        // loop going and ends in null.
        for (UrlType urlType : UrlType.values()) {
            if (urlType.id().equalsIgnoreCase(urlId)) {
                if (urlType == UrlType.DEPOSIT) {
                    return "deposit_opened";
                }
                if (urlType == UrlType.PROMOTIONS) {
                    return "promotions_opened";
                }
                if (urlType == UrlType.REGISTRATION) {
                    return "registration_opened";
                }
                if (urlType == UrlType.WITHDRAW) {
                    return "withdraw_opened";
                }
                if (urlType == UrlType.TRANSACTIONS) {
                    return "transaction_history_opened";
                }
            }
        }
        return null;
    }

    @Override
    public String replaceUrlParameters(String urlId, String url) {
        return tracker.replaceUrlParameters(urlId, url);
    }

    @Override
    public void sendPendingEvents() {
        // Flushes the hub's own pending events; this is separate from the pre-init queue kept in
        // savedEvents.
        tracker.sendPendingEvents();
    }

    @Override
    public void saveEvents() {
        tracker.saveEvents();
    }

    private void saveEvent(AnalyticsEvent event) {
        // The full list is serialized again on every add, overwriting the stored value; apply
        // writes to disk asynchronously.
        savedEvents.add(event);
        if (mPrefs != null) {
            Gson gson = new Gson();
            String events = gson.toJson(savedEvents);
            mPrefs.edit().putString(SAVED_EVENTS_KEY, events).apply();
        }
    }

    private void sendSavedEvents() {
        // The in-memory queue is replaced by the persisted copy, which holds the same events
        // because saveEvent stores the whole list each time.
        savedEvents = new ArrayList<>();
        try {
            if (mPrefs != null) {
                // With no stored value the default is "{}". That is not a JSON array, so Gson
                // throws, the error is logged, and the queue stays the empty list created above.
                String events = mPrefs.getString(SAVED_EVENTS_KEY, new JSONObject().toString());
                Type type = new TypeToken<List<AnalyticsEvent>>() {
                }.getType();
                Gson gson = new Gson();
                savedEvents = gson.fromJson(events, type);
                // The stored key is removed only after a successful parse, so a later init does
                // not replay the same events.
                mPrefs.edit().remove(SAVED_EVENTS_KEY).apply();
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        if (savedEvents != null && !savedEvents.isEmpty()) {
            for (AnalyticsEvent event : savedEvents) {
                // isInitialized is already true here, so each event gets its placeholders and goes
                // to the hub instead of being queued again.
                sendEvent(event);
            }
        }
        savedEvents.clear();
    }

    @Override
    public void saveEventStartTime(@NotNull String eventName, long time) {
        // No check for an existing entry; the newest time wins.
        eventsStartTime.put(eventName, time);
    }

    @Nullable
    @Override
    public Long removeEventStartTime(@NotNull String eventName) {
        Long time;
        try {
            // Returns the saved start time and forgets it, so a second call for the same name
            // gives null.
            time = eventsStartTime.remove(eventName);
        } catch (Exception e) {
            time = null;
        }
        return time;
    }

    @Override
    public AnalyticsEvent getLastTaggedScreen() {
        // Null until the first tagScreen call.
        return lastTaggedScreen;
    }

}
