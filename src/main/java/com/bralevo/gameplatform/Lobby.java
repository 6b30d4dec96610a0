package com.bralevo.gameplatform;

import android.app.Activity;
import android.content.Context;

import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.ReconnectionManager;

/**
 * The lobby as the native game platform sees it: the lobby interface plus the launch mode, the
 * game and table balances and the few lobby actions the platform adds.
 */
public interface Lobby extends GamesLobbyInterface {

    /**
     * The lobby language. With isoCode true it is the lobby's ISO code as the game assets name it
     * (e.g. "pt-br"); with false it is only the language part, as Android locales take it ("pt").
     */
    String getLanguage(boolean isoCode);

    GameLaunchMode getGameLaunchMode();

    String getCurrencyCode();

    /**
     * Balance in cents the running game plays with.
     */
    long getGameBalance();

    void setGameBalance(String currencyCode, long balanceInCents);

    /**
     * Balance in cents brought to the table, used by the Italian regulation in real mode.
     */
    long getTableBalance();

    void setTableBalance(String currencyCode, long balanceInCents);

    String getUserName();

    void onGameExit(String gameCode);

    void sendPanicButtonInUseRequest();

    void showLogin(Activity activity, int requestCode);

    ReconnectionManager getReconnectionManager(Activity activity);

    void openExternalPage(Activity activity, String title, String url);

    boolean shouldShowGameAdvisorOnClose();

    boolean isCheatsEnabled(Context context);

    String getVersionLabel(Context context);
}
