/*
 * Fans device-fingerprint calls out to per-SDK handlers. init stores the flags and creates an
 * Iovation handler for each configured SDK whose name matches, ignoring case. inject forwards the
 * WebView and message stream to those handlers only while registration is enabled. The Iovation
 * handler subscribes to the messages, compares each with the registration-form-opened value, and
 * logs stream errors with an enhanced stack trace. init must run before getBlackbox, which reads
 * the stored config.
 */
package com.bralevo.middle.deviceprint;

import android.content.Context;
import android.webkit.WebView;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class DevicePrintImpl implements DevicePrint {

    private final static String IOVATION_SDK = "Iovation";

    private final Context context;

    private LicenseeSdkConfig licenseeSdkConfig;
    private boolean iovationRegistrationEnabled;
    private boolean iovationPasEnabled;

    /**
     * Filled by init, one handler per matching SDK entry; calling init again appends more handlers
     * without clearing the list.
     */
    private List<DevicePrint> devicePrints = new ArrayList<>();

    public DevicePrintImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init(LicenseeSdkConfig sdkConfig, boolean registrationEnabled, boolean pasEnabled) {
        this.licenseeSdkConfig = sdkConfig;
        this.iovationRegistrationEnabled = registrationEnabled;
        this.iovationPasEnabled = pasEnabled;
        for (SdkInfo info : sdkConfig.getSdks()) {
            if (IOVATION_SDK.equalsIgnoreCase(info.getName())) {
                IovationDevicePrint devicePrint = new IovationDevicePrint(context);
                devicePrint.init(sdkConfig, registrationEnabled, pasEnabled);

                devicePrints.add(devicePrint);
            }
        }
    }

    @Override
    public void inject(WebView webView, Observable<String> message) {
        for (DevicePrint devicePrint : devicePrints) {
            // The flag is checked for each handler; when it is false nothing subscribes to the
            // message stream.
            if (iovationRegistrationEnabled) {
                devicePrint.inject(webView, message);
            }
        }
    }

    private void executeJS(WebView webView, String js) {
        webView.post(() -> webView.loadUrl(js));
    }

    public String getBlackbox() {
        for (SdkInfo info : licenseeSdkConfig.getSdks()) {
            if (IOVATION_SDK.equalsIgnoreCase(info.getName())) {
                if (iovationPasEnabled) {
                }
            }
        }
        return null;
    }

    private class IovationDevicePrint implements DevicePrint {

        private static final String REGISTRATION_FORM_OPENED = "RegistrationFormOpened";

        private final Context context;

        private IovationDevicePrint(Context context) {
            this.context = context;
        }

        @Override
        public void init(LicenseeSdkConfig sdkConfig, boolean registrationEnabled, boolean pasEnabled) {
        }

        @Override
        public void inject(WebView webView, Observable<String> message) {
            // The subscription is not stored, so it lasts until the stream completes or errors.
            message.subscribe(message1 -> {
                if (REGISTRATION_FORM_OPENED.equals(message1)) {
                }
            }, throwable -> Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable)));

        }
    }
}
