/*
 * Sends screens, events and customer ids to Localytics once init finds an app key; until then, or
 * with no key, those calls do nothing. Init also registers Localytics lifecycle callbacks, turns
 * on its logging and mirrors the user's login state into a custom dimension.
 */
package com.bralevo.middle.analytics.localytics;

import android.app.Application;
import android.text.TextUtils;

import com.localytics.android.Localytics;
import com.localytics.android.LocalyticsActivityLifecycleCallbacks;
import com.bralevo.middle.analytics.AbstractTracker;
import com.bralevo.middle.analytics.ITrackerData;
import com.bralevo.middle.analytics.LoggerEvents;
import com.bralevo.middle.analytics.ScreenTag;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.userservice.UserService;

import org.jetbrains.annotations.NotNull;

public class LocalyticsTracker extends AbstractTracker {
    private final UserService userService;
    private boolean initialized;
    /**
     * Read once in the constructor; when false, screen tags are logged as disabled instead of
     * being sent.
     */
    private boolean tagsEnabled;

    public LocalyticsTracker(SdkInfo sdkInfo, UserService userService) {
        super(sdkInfo);
        this.userService = userService;
        tagsEnabled = sdkInfo.getTagsEnabled();
    }

    @Override
    public void init(Application application) {
        SdkInfo propertySdkInfo = getSdkInfo().getSdkInfoForBuildType(application);
        // Falls back to the production entry's key when the build-type entry has an empty key.
        String appKey = !TextUtils.isEmpty(propertySdkInfo.getKey()) ? propertySdkInfo.getKey() : propertySdkInfo.getProduction().getKey();
        initialized = !TextUtils.isEmpty(appKey);
        if (initialized) {
            application.registerActivityLifecycleCallbacks(new LocalyticsActivityLifecycleCallbacks(application));
            Localytics.setLoggingEnabled(true);
            // distinctUntilChanged passes a state on only when it differs from the previous one,
            // so dimension 0 is rewritten only on a change.
            userService.getUserStateObservable()
                    .distinctUntilChanged()
                    .subscribe(state -> Localytics.setCustomDimension(0, "LOGGED IN - " + state.isLoggedIn));
        }
    }

    @Override
    protected void tagTrackerScreen(@NotNull ScreenTag screenTag) {
        if (initialized) {
            if (tagsEnabled) {
                Localytics.tagScreen(screenTag.getName());
            } else {
                logEvent(getSdkInfo().getName(), LoggerEvents.INSTANCE.getTAG_SCREEN(), "tagScreen is disabled");
            }
        }
    }

    @Override
    public void updateWithTrackerData(ITrackerData userData) {
        if (initialized) {
            Localytics.setCustomerId(userData.getCustomerId());
        }
    }

    @Override
    public void sendTrackerEvent(TrackerEvent event) {
        if (initialized) {
            Localytics.tagEvent(event.getName(), paramsSimpleMap(event));
        }
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {

    }
}
