/*
 * Supplies the fixed and device-derived values the network layer needs to build its requests.
 * Licensee values (pass address, casino name, client type, platform and version, token info) are
 * read from the repository's licensee environment config on every call, so changes there show
 * through without rebuilding this object. The other values come from constants, the Android Build
 * fields or the stored Context.
 */
package com.bralevo.middle.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.model.config.TokenInfo;
import com.bralevo.unified.commons.AndroidUtils;

public class DefaultNetworkConfiguration implements NetworkConfiguration {
    private static final String RESPONSE_TYPE = "json";
    public static final String DEVICE_BROWSER = "Android Webview";
    private static final String OS_NAME = "Android";
    private static final String DELIVERY_PLATFORM = "Native";
    private static final String DEVICE_FAMILY_TABLET = "Tablet";
    private static final String DEVICE_FAMILY_SMARTPHONE = "Smartphone";
    private static final String MULTIDIALOG_SUPPORT_FALSE = "1";
    private static final String REAL_MODE = "1";

    private final Repository repository;
    /**
     * May be null, in which case getLanguage falls back to the regulation config.
     */
    private final LanguageManager languageManager;
    private final Context context;

    public DefaultNetworkConfiguration(Repository repository, LanguageManager languageManager, Context context) {
        this.repository = repository;
        this.languageManager = languageManager;
        this.context = context;
    }

    @Override
    public String getPassAddress() {
        return repository.getLicenseeEnvironmentConfig().getPassAddress();
    }

    @Override
    public String getCasinoName() {
        return repository.getLicenseeEnvironmentConfig().getCasinoName();
    }

    @Override
    public String getClientType() {
        return repository.getLicenseeEnvironmentConfig().getClientType();
    }

    @Override
    public String getClientPlatform() {
        return repository.getLicenseeEnvironmentConfig().getClientPlatform();
    }

    @Override
    public String getLanguage() {
        // Prefers the language manager's URL language; with no manager it maps the Context's
        // current configuration locale through the repository's regulation config.
        return languageManager != null ?
                languageManager.getLanguageForUrlRequest(context)
                : repository.getRegulationConfig().getLanguageForLocale(context.getResources().getConfiguration().locale);
    }

    @Override
    public TokenInfo getTokenInfo(String tokenName) {
        return repository.getLicenseeEnvironmentConfig().getTokenInfo(tokenName);
    }

    @Override
    public String getResponseType() {
        return RESPONSE_TYPE;
    }

    @Override
    public String getClientVersion() {
        return repository.getLicenseeEnvironmentConfig().getClientVersion();
    }

    @Override
    public String getOsVersion() {
        // The Android release string as reported by the OS on this device.
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getDeliveryPlatform() {
        return DELIVERY_PLATFORM;
    }

    @Override
    public String getDeviceBrowser() {
        return DEVICE_BROWSER;
    }

    @Override
    public String getOsName() {
        return OS_NAME;
    }

    @Override
    public String getDeviceType() {
        // Joins manufacturer and model with an underscore, so manufacturer "Maker" and model "M1"
        // give "Maker_M1".
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    @Override
    public String getMultiDialogSupport() {
        // Always returns the constant "1"; no device or config state is consulted.
        return MULTIDIALOG_SUPPORT_FALSE;
    }

    @Override
    public String getMode() {
        return REAL_MODE;
    }

    @Override
    public String getDeviceId() {
        // ANDROID_ID from the secure settings, read through the Context's content resolver on each
        // call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getDeviceFamily() {
        // Decided by AndroidUtils.isTablet on the stored Context; every device not judged a tablet
        // reports Smartphone.
        return AndroidUtils.isTablet(context) ? DEVICE_FAMILY_TABLET : DEVICE_FAMILY_SMARTPHONE;
    }
}
