package com.bralevo.middle.analytics.otherlevels;

import android.app.Application;

import com.otherlevels.android.sdk.tracking.tag.TagType;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.model.sdk.TagInfo;
import com.bralevo.middle.sdk.otherlevels.OtherLevelsWrapper;
import com.bralevo.unified.utils.Logger;

/**
 * Events become OtherLevels app events (the parameters as a JSON label), tags become tag values.
 */
public class OtherLevelsTracker extends BaseTracker {

    private static final String LOG_TAG = "OtherLevelsTracker";

    public OtherLevelsTracker(SdkInfo sdkInfo) {
        super(sdkInfo);
    }

    @Override
    public void init(Application application) {
        // Does nothing when LobbyApplication has already started the SDK.
        OtherLevelsWrapper.INSTANCE.init(application);
    }

    @Override
    protected void sendTrackerEvent(TrackerEvent event) {
        OtherLevelsWrapper.INSTANCE.registerAppEvent(event.getName(), paramsJSON(event).toString());
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
        TagType tagType = findTagType(tag.getType());
        // The SDK needs a type and a value for each tag.
        if (tagType == null || tag.getValue() == null) {
            Logger.w(LOG_TAG, "Tag skipped, no value or unknown type: " + tag);
            return;
        }
        OtherLevelsWrapper.INSTANCE.setTagValue(tag.getName(), tag.getValue(), tagType);
    }

    /**
     * The config type and the SDK type share their constant names.
     */
    private static TagType findTagType(TagInfo.Type type) {
        if (type == null) {
            return null;
        }
        for (TagType tagType : TagType.values()) {
            if (tagType.name().equalsIgnoreCase(type.name())) {
                return tagType;
            }
        }
        return null;
    }
}
