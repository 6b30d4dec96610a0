package com.bralevo.middle.urltemplate;

import android.content.Context;

import com.bralevo.middle.MiddleLayer;

import io.reactivex.Single;

import java.util.Map;

/**
 * For the url of the external JSON config, which is loaded both before and after login: while no
 * player is logged in, the player's tokens and name resolve to "" instead of asking the server
 * for a session token that does not exist.
 */
public class ExternalJsonAwareTagHandler extends UrlTagHandlerImpl {

    public ExternalJsonAwareTagHandler(Context context, MiddleLayer middleLayer, Map<String, String> extraPlaceholders) {
        super(context, middleLayer, extraPlaceholders);
    }

    @Override
    public Single<String> handleCashierPassToken() {
        return isLoggedIn() ? super.handleCashierPassToken() : Single.just("");
    }

    @Override
    public Single<String> handleHtmlTempToken() {
        return isLoggedIn() ? super.handleHtmlTempToken() : Single.just("");
    }

    @Override
    public Single<String> handleLive2ttoken() {
        return isLoggedIn() ? super.handleLive2ttoken() : Single.just("");
    }

    @Override
    public Single<String> handleLiveToken() {
        return isLoggedIn() ? super.handleLiveToken() : Single.just("");
    }

    @Override
    public Single<String> handleTempToken() {
        return isLoggedIn() ? super.handleTempToken() : Single.just("");
    }

    @Override
    public String handleUserName() {
        return isLoggedIn() ? super.handleUserName() : "";
    }
}
