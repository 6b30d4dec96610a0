/*
 * Starts the Urban Airship SDK from the build type's key and API key, then forwards events, tags
 * and screens to it. Events become custom events whose properties come from the flattened string
 * parameter map, tags are added to a tag group named after the tag, and screens are tracked by
 * their SDK name. Every forwarding method checks the initialized flag, which init sets only after
 * a successful takeOff.
 */
package com.bralevo.middle.analytics.urbanairship;

import android.app.Application;
import android.text.TextUtils;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.ScreenTag;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.utils.Logger;

import java.util.Map;

/**
 * Events become Urban Airship custom events with flat string properties, tags are added to the
 * tag group of their name, and screens are tracked by name.
 */
public class UrbanAirshipTracker extends BaseTracker {

    private static final String LOG_TAG = "UrbanAirshipTracker";

    private boolean initialized;

    public UrbanAirshipTracker(SdkInfo sdkInfo) {
        super(sdkInfo);
    }

    @Override
    public void init(Application application) {
        // Only the build-type section is read here; its key is the app key and its API key the app
        // secret.
        SdkInfo buildTypeSdkInfo = getSdkInfo().getSdkInfoForBuildType(application);
        String appKey = buildTypeSdkInfo.getKey();
        String appSecret = buildTypeSdkInfo.getApiKey();
        // Without the app key and secret the SDK is not started, and every later call is skipped.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            Logger.e(LOG_TAG, "Urban Airship app key or secret is absent");
            return;
        }
        AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                .setAppKey(appKey)
                .setAppSecret(appSecret)
                .setGcmSender(buildTypeSdkInfo.getGcmSenderId())
                .setInProduction(!AndroidUtils.isDebugEnabled(application.getApplicationInfo()))
                .build();
        UAirship.takeOff(application, options);
        initialized = true;
    }

    @Override
    protected void sendTrackerEvent(TrackerEvent event) {
        if (initialized) {
            CustomEvent.Builder builder = new CustomEvent.Builder(event.getName());
            // Each parameter becomes a string property, so nested or numeric values arrive as
            // their text form.
            for (Map.Entry<String, String> param : paramsSimpleMap(event).entrySet()) {
                builder.addProperty(param.getKey(), param.getValue());
            }
            builder.create().track();
        }
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
        // A null or empty value is skipped; the tag's name is the group and its value the tag
        // added to that group.
        if (initialized && !TextUtils.isEmpty(tag.getValue())) {
            UAirship.shared().getPushManager().editTagGroups()
                    .addTag(tag.getName(), tag.getValue())
                    .apply();
        }
    }

    @Override
    public void tagTrackerScreen(ScreenTag screen) {
        if (initialized) {
            // Only the screen's SDK name is sent; its action and placeholders are not passed on.
            UAirship.shared().getAnalytics().trackScreen(screen.getName());
        }
    }
}
