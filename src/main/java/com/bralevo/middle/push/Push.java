package com.bralevo.middle.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.userservice.UserService;

/**
 * The push services configured in the SDK config.
 */
public interface Push {

    /**
     * Builds and activates the push services from the SDK config held by the middle layer.
     */
    void init(Application application, MiddleLayer middleLayer);

    /**
     * Follows the user's login state: a login sets the user identity, a logout resets it.
     */
    void subscribe(UserService userService);

    /**
     * Hands an intent that opened the app (e.g. from a notification) to every service.
     */
    void onNewIntent(Intent intent, Context context);
}
