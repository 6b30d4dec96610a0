package com.bralevo.middle.lobby.model;

import java.util.Collections;
import java.util.Map;

/**
 * What the about screen shows: app version name and build number, the game assets version, the
 * build date and the versions of the bundled components.
 */
public class AboutInfo {

    private final String versionName;
    private final int buildNumber;
    private final String assetsVersion;
    private final String date;
    private final Map<String, String> componentsVersions;

    public AboutInfo(String versionName, int buildNumber, String assetsVersion, String date, Map<String, String> componentsVersions) {
        this.versionName = versionName;
        this.buildNumber = buildNumber;
        this.assetsVersion = assetsVersion;
        this.date = date;
        this.componentsVersions = componentsVersions != null ? componentsVersions : Collections.<String, String>emptyMap();
    }

    public String getVersionName() {
        return versionName;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getAssetsVersion() {
        return assetsVersion;
    }

    public String getDate() {
        return date;
    }

    public Map<String, String> getComponentsVersions() {
        return componentsVersions;
    }
}
