/*
 * Reports tags to AppDynamics as calls that close at once, and starts the AppDynamics agent from
 * the SDK settings; events are accepted but not forwarded.
 */
package com.bralevo.middle.analytics.appdynamics;

import android.app.Application;
import android.content.Context;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.unified.utils.Logger;

import org.jetbrains.annotations.NotNull;

public class AppDynamicsTracker extends BaseTracker {

    private static final String TAG = "AppDynamicsTracker";

    Context context;

    public AppDynamicsTracker(SdkInfo sdkInfo) {
        super(sdkInfo);
    }

    @Override
    protected void sendTrackerEvent(@NotNull TrackerEvent event) {
    }

    @Override
    protected void sendTrackerTag(@NotNull TrackerTag tag) {
        String value = tag.getValue();
        // beginCall followed at once by reportCallEnded records a zero-length call named by the
        // tag, with a null value sent as an empty string.
        Instrumentation.beginCall(tag.getName(), value != null ? value : "").reportCallEnded();
        Logger.d(TAG, tag.getName() + "." + (value != null ? value : ""));
    }

    @Override
    public void init(Application application) {
        this.context = application;
        // With a base URL the agent is started with it as the third argument; otherwise the
        // two-argument start is used.
        if (getSdkInfo().getBaseUrl() != null) {
            Instrumentation.start(getSdkInfo().getApiKey(), application, getSdkInfo().getBaseUrl());
        } else {
            Instrumentation.start(getSdkInfo().getApiKey(), application);
        }
    }
}
