/*
 * Holds the values a login screen was opened with and answers the presenter's questions about
 * them. All constructor values stay fixed except stayOnPageAfterLogin, which has a setter and
 * starts as false with the shorter constructor. Password checks read the allowed length range from
 * integer resources through the given Context, so the limits can be changed without touching code.
 */
package com.bralevo.unified.login;

import android.content.Context;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.userservice.BrokenGamesInfo;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;

import java.util.Map;

public class BaseLoginModel implements BaseLoginContract.Model {

    private final Context context;
    private final GameInfo gameInfo;
    private final Action action;
    private final MenuItemWrapperStyle menuItemStyle;
    private BrokenGamesInfo brokenGamesInfo;
    private boolean stayOnPageAfterLogin;
    private final Map<String, String> analyticsParams;
    private final GameTourModel gameTour;

    /**
     * Used when the caller has no stay-on-page preference.
     */
    public BaseLoginModel(
            Context context,
            GameInfo gameInfo,
            Action action,
            MenuItemWrapperStyle menuItemStyle,
            Map<String, String> analyticsParams,
            GameTourModel gameTour
    ) {
        // This delegates with stayOnPageAfterLogin set to false, so the page is left after login
        // unless the setter changes it.
        this(context, gameInfo, action, menuItemStyle, false, analyticsParams, gameTour);
    }

    public BaseLoginModel(Context context, GameInfo gameInfo, Action action, MenuItemWrapperStyle menuItemStyle,
                          boolean stayOnPageAfterLogin,
                          Map<String, String> analyticsParams,
                          GameTourModel gameTour) {
        this.context = context;
        this.gameInfo = gameInfo;
        this.action = action;
        this.menuItemStyle = menuItemStyle;
        this.stayOnPageAfterLogin = stayOnPageAfterLogin;
        this.analyticsParams = analyticsParams;
        this.gameTour = gameTour;
    }

    @Override
    public GameInfo getGame() {
        return gameInfo;
    }

    @Override
    public GameTourModel getGameTour() {
        return gameTour;
    }

    @Override
    public Action getAction() {
        return action;
    }

    @Override
    public MenuItemWrapperStyle getMenuItemStyle() {
        return menuItemStyle;
    }

    @Override
    public boolean isPasswordValid(String password) {
        // Both bounds are inclusive. If the resources gave 6 and 20, a 6-character password
        // passes, while 5 or 21 characters fail. The password must be non-null, since its length
        // is read directly.
        int minValue = context.getResources().getInteger(R.integer.min_password_length);
        int maxValue = context.getResources().getInteger(R.integer.max_password_length);
        return minValue <= password.length() && password.length() <= maxValue;
    }

    @Override
    public boolean stayOnPageAfterLogin() {
        return stayOnPageAfterLogin;
    }

    @Override
    public void setStayOnPageAfterLogin(boolean value) {
        // The new value is what later stayOnPageAfterLogin calls return.
        this.stayOnPageAfterLogin = value;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {
        return analyticsParams;
    }
}
