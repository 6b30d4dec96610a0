/*
 * Stores one LicenseeSdkConfig in SharedPreferences as JSON under a single fixed key. The injected
 * ConfigJsonParser serializes it on write and parses it on read.
 */
package com.bralevo.middle.data;

import android.content.SharedPreferences;

import com.bralevo.middle.configmanager.ConfigJsonParser;
import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.unified.utils.Logger;

public class SharedPreferencesDataSource implements RepositoryDataSource {

    private static final String LICENSEE_SDK_CONFIG = "LICENSEE_SDK_CONFIG";

    private final SharedPreferences preferences;

    private final ConfigJsonParser configJsonParser;


    public SharedPreferencesDataSource(SharedPreferences preferences, ConfigJsonParser configJsonParser) {
        this.preferences = preferences;
        this.configJsonParser = configJsonParser;
    }

    @Override
    public LicenseeSdkConfig getSdkConfig() {
        LicenseeSdkConfig licenseeSdkConfig = null;
        // The result stays null when nothing has been saved yet or when parsing fails. A parse
        // exception is logged and swallowed, so callers cannot tell the two cases apart.
        String json = preferences.getString(LICENSEE_SDK_CONFIG, null);
        if (json != null) {
            try {
                licenseeSdkConfig = configJsonParser.fromJson(json, LicenseeSdkConfig.class);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return licenseeSdkConfig;
    }

    @Override
    public void setSdkConfig(LicenseeSdkConfig sdkConfig) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getSdkConfig in this process sees the new value.
        preferences.edit()
                .putString(LICENSEE_SDK_CONFIG, configJsonParser.toJson(sdkConfig))
                .apply();
    }

}
