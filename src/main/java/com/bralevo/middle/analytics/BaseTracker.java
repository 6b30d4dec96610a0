package com.bralevo.middle.analytics;

import com.bralevo.middle.model.sdk.SdkInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Base tracker with no-op defaults for screen tagging, tracker data updates
 * and URL parameter replacement.
 */
public abstract class BaseTracker extends AbstractTracker {

    public BaseTracker(SdkInfo sdkInfo) {
        super(sdkInfo);
    }

    /**
     * The default leaves the URL unchanged, so a tracker that adds no URL parameters need not
     * override this.
     */
    @Override
    public String replaceUrlParameters(String urlId, String url) {
        return url;
    }

    @Override
    public void tagTrackerScreen(@NotNull ScreenTag Screen) {
        // do nothing
    }

    @Override
    public void updateWithTrackerData(ITrackerData userData) {
        // do nothing
    }

}
