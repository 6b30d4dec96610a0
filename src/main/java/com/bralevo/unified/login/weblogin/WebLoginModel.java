package com.bralevo.unified.login.weblogin;

import android.content.Context;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.login.BaseLoginModel;

import java.util.Map;

/**
 * The login model of the web login page. It also knows whether the page logged the player in
 * through its own session cookies, in which case no token is kept for fingerprint login.
 */
public class WebLoginModel extends BaseLoginModel {

    private boolean loginWithCookies;

    public WebLoginModel(Context context, GameInfo gameInfo, Action action, MenuItemWrapperStyle menuItemStyle,
                         Map<String, String> analyticsParams, GameTourModel gameTour) {
        super(context, gameInfo, action, menuItemStyle, analyticsParams, gameTour);
    }

    public boolean isLoginWithCookies() {
        return loginWithCookies;
    }

    public void setLoginWithCookies(boolean loginWithCookies) {
        this.loginWithCookies = loginWithCookies;
    }
}
