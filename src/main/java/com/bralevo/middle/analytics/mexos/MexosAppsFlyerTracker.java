/*
 * Connects the AppsFlyer SDK to the app and, when install conversion data carries a Mexos tracking
 * code, turns that code into named parameters stored for registration URLs. init registers this
 * object as the conversion listener and then starts tracking with the SDK key. The SDK later calls
 * onInstallConversionDataLoaded, which extracts the code, optionally Base64-decodes it, splits it
 * and hands the named values to the URL parameter store. Tracker events and tags passed in from
 * the base class are dropped.
 */
package com.bralevo.middle.analytics.mexos;

import android.app.Application;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.LoggerEvents;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.geturls.UrlIdParameterStore;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import java.util.Map;

/**
 * AppsFlyerTracker implementation with Mexos support.
 * Detects if app is installed from Mexos link and if so fills registration URLs parameters.
 */
public final class MexosAppsFlyerTracker extends BaseTracker implements AppsFlyerConversionListener {

    private static final String LOG_TAG = "MexosAppsFlyerTracker";

    private static final String MEXOS_TRACKING_CODE_KEY = "af_sub5";
    private static final String MEXOS_DATA_SEPARATOR = ",";

    /**
     * Names given to the comma-separated values by position: the first value becomes advertiser,
     * the second bannerid, and so on.
     */
    private static final String[] MEXOS_DATA_KEYS = {
        "advertiser",
        "bannerid",
        "profileid",
        "refererurl",
        "creferer"
    };

    private final UrlIdParameterStore urlIdParameterStore;

    public MexosAppsFlyerTracker(MiddleLayer middleLayer, SdkInfo info) {
        super(info);
        this.urlIdParameterStore = middleLayer.getUrlIdParameterStore();
    }

    @Override
    public void init(Application app) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setAndroidIdData(AndroidUtils.getAndroidDeviceId(app));
        // The listener is registered before startTracking so that conversion data produced by this
        // start can reach this object.
        appsFlyer.registerConversionListener(app, this);
        appsFlyer.startTracking(app, getSdkInfo().getKey());
    }

    @Override
    public void onInstallConversionDataLoaded(Map<String, String> data) {
        Logger.d(LOG_TAG, "onInstallConversionDataLoaded");
        String mexosCode = data.get(MEXOS_TRACKING_CODE_KEY);
        if (!TextUtils.isEmpty(mexosCode)) {
            processMexosTrackingCode(mexosCode);
        } else {
            Logger.w(LOG_TAG, "Mexos tracking code is empty!");
        }
        // The full conversion map is logged whether or not a tracking code was found.
        logEvent(getSdkInfo().getName(), LoggerEvents.INSTANCE.getSEND_EVENT(), data.toString());
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> data) {}

    @Override
    public void onInstallConversionFailure(String msg) {
        Logger.e(LOG_TAG, "onInstallConversionFailure: " + msg);
    }

    @Override
    public void onAttributionFailure(String msg) {}

    private void processMexosTrackingCode(String code) {
        if (getSdkInfo().getDecodeBase64()) {
            code = Utils.decodeBase64String(code);
        }
        // String.split drops trailing empty strings, so "A,B,,," yields two values. Empty values
        // in the middle, as in "A,,C", are kept here and skipped below, giving advertiser=A and
        // profileid=C.
        String[] decodedValues = code.split(MEXOS_DATA_SEPARATOR);
        // Values beyond the five known keys are ignored, and missing ones simply produce fewer
        // entries.
        int count = Math.min(MEXOS_DATA_KEYS.length, decodedValues.length);
        Map<String, String> mexosData = new ArrayMap<>(count);
        for (int i = 0; i < count; i++) {
            String value = decodedValues[i];
            if (!TextUtils.isEmpty(value)) {
                mexosData.put(MEXOS_DATA_KEYS[i], value);
            }
        }
        urlIdParameterStore.addUrlIdParameters(UrlType.REGISTRATION.id(), mexosData);
    }

    @Override
    protected void sendTrackerEvent(TrackerEvent event) {
        // skip, do nothing
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
        // skip, do nothing
    }
}
