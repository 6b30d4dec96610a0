/*
 * Connects AppsFlyer to the analytics layer: init starts the SDK with a key chosen by build type
 * and store, and registers this object for attribution callbacks. Install conversion data goes
 * into the shared AppsFlyerConversationData and, for af_sub1, into the registration URL parameter
 * store. replaceUrlParameters later applies that data to registration URLs only. init must run
 * first, since event sending and the debug check read the stored application.
 */
package com.bralevo.middle.analytics.appsflyer;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.R;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.LoggerEvents;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.geturls.UrlIdParameterStore;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;

import java.util.HashMap;
import java.util.Map;

/**
 * @see BaseTracker
 */
public class AppsFlyerTracker extends BaseTracker implements AppsFlyerConversionListener {

    private static final String TAG = AppsFlyerTracker.class.getSimpleName();

    private static final String AF_SUB1 = "af_sub1";
    private static final String AF_STATUS = "af_status";
    private static final String NON_ORGANIC = "Non-organic";
    private static final String IS_FACEBOOK = "is_fb";

    private Application application;

    private final UrlIdParameterStore urlIdParameterStore;

    public AppsFlyerTracker(MiddleLayer middleLayer, SdkInfo sdkInfo) {
        super(sdkInfo);

        urlIdParameterStore = middleLayer.getUrlIdParameterStore();
    }

    @Override
    public void init(Application application) {
        // Stored before the build-type lookup below, which reads the debuggable flag from it.
        this.application = application;

        AppsFlyerLib.getInstance().setAndroidIdData(AndroidUtils.getAndroidDeviceId(application));
        AppsFlyerLib.getInstance().registerConversionListener(application, this);

        SdkInfo buildTypeSdkInfo = getSdkInfoForBuildType(getSdkInfo());

        // Google Play builds, flagged by a boolean resource, use the Play Store key; others use
        // the plain key from the same build-type entry.
        String key = application.getResources().getBoolean(R.bool.is_google_play_build) ?
                buildTypeSdkInfo.getPlaystoreKey() :
                buildTypeSdkInfo.getKey();
        AppsFlyerLib.getInstance().startTracking(application, key);
    }

    /**
     * Debuggable apps use the development entry and others the production entry; when that nested
     * entry is null the given info is used as is.
     */
    private SdkInfo getSdkInfoForBuildType(SdkInfo sdkInfo) {
        if (isDebugEnabled()) {
            if (sdkInfo.getDevelopment() != null) {
                sdkInfo = sdkInfo.getDevelopment();
            }
        } else {
            if (sdkInfo.getProduction() != null) {
                sdkInfo = sdkInfo.getProduction();
            }
        }
        return sdkInfo;
    }

    private boolean isDebugEnabled() {
        return (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    public void sendTrackerEvent(TrackerEvent event) {
        AppsFlyerLib.getInstance().trackEvent(application, event.getName(), paramsJsonMap(event));
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> map) {
        // A present af_sub1 key, even with a null value, is stored as a registration URL
        // parameter.
        if (map.containsKey(AF_SUB1)) {
            Map<String, String> values = new HashMap<>();
            values.put(AF_SUB1, map.get(AF_SUB1));
            urlIdParameterStore.addUrlIdParameters(UrlType.REGISTRATION.id(), values);
        }

        String afStatus = map.get(AF_STATUS);
        // Only non-organic installs reset the mapped fields; for organic ones those fields keep
        // their current values.
        if (NON_ORGANIC.equalsIgnoreCase(afStatus)) {
            boolean isFacebook = false;
            if (map.containsKey(IS_FACEBOOK) && map.get(IS_FACEBOOK) != null) {
                // parseBoolean yields true only for "true" in any letter case, so any other text
                // counts as not Facebook.
                isFacebook = Boolean.parseBoolean(map.get(IS_FACEBOOK));
            }

            if(isFacebook){
                AppsFlyerConversationData.getInstance().setFacebookConversationData(map);
            }else {
                AppsFlyerConversationData.getInstance().setConversationData(map);
            }
        }
        // Runs for every install callback, so btag and PRID are refreshed whether or not the
        // install was organic.
        AppsFlyerConversationData.getInstance().addConversationData(map);

        logEvent(getSdkInfo().getName(), LoggerEvents.INSTANCE.getSEND_EVENT(), map.toString());
    }

    @Override
    public void onInstallConversionFailure(String s) {
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> map) {
        // Open attribution only merges into the full data, which can update btag and PRID but not
        // the mapped fields.
        AppsFlyerConversationData.getInstance().addConversationData(map);
    }

    @Override
    public void onAttributionFailure(String s) {
    }

    @Override
    public String replaceUrlParameters(String urlId, String url) {
        // URL ids other than the registration id, compared ignoring case, are returned unchanged.
        return UrlType.REGISTRATION.id().equalsIgnoreCase(urlId) ?
                AppsFlyerConversationData.getInstance().replaceUrlParameters(url) :
                url;
    }
}
