/*
 * Contract for device-fingerprint integrations: configure once from licensee SDK settings, then
 * attach each to a WebView and its message stream.
 */
package com.bralevo.middle.deviceprint;

import android.webkit.WebView;

import com.bralevo.middle.model.config.LicenseeSdkConfig;

import rx.Observable;

public interface DevicePrint {

    void init(LicenseeSdkConfig sdkConfig, boolean iovationRegistrationEnabled, boolean iovationPasEnabled);

    void inject(WebView webView, Observable<String> message);
}
