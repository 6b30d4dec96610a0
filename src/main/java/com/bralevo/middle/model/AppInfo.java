package com.bralevo.middle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Another app of the licensee offered on the "more apps" screen. The link is a Google Play link or
 * the address of the package to download; whether the app is installed is set on the device.
 */
public class AppInfo {

    @SerializedName("application_id")
    private String applicationId;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("link")
    private String googlePlayLink;

    private transient boolean installed;

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getGooglePlayLink() {
        return googlePlayLink;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    @Override
    public String toString() {
        return applicationId;
    }
}
