package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The licensee's other apps offered on the "more apps" screen. Empty when the layout has none.
 */
public class MoreAppsConfig {

    @SerializedName("apps")
    private List<AppInfo> apps = new ArrayList<>();

    public List<AppInfo> getApps() {
        return apps;
    }
}
