/*
 * Declares the lobby's UI contract: providers for common, regional and reality-check dialogs, and
 * navigation methods that open login, deposit, game info, history, IMS pages and URLs. It also
 * declares factories for in-game widgets and panels. Many dialog methods come in pairs, one for
 * the platform android.app.FragmentManager and one for the support-library FragmentManager, so
 * callers pick the overload that matches the fragment API their screen uses. It extends
 * MoneyFormatter, so every implementation must provide money formatting as well.
 */
package com.bralevo.middle;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.gameplatform.overlay.view.game.IClockWidget;
import com.bralevo.gameplatform.overlay.view.game.IGameRegulationsPanel;
import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.DynamicErrorManager;
import com.bralevo.middle.windowsession.BonusNotification;
import com.bralevo.unified.commons.ReconnectionManager;
import com.bralevo.unified.commons.dialogs.CommonDialogs;
import com.bralevo.unified.commons.dialogs.italy.ItalyDialogs;
import com.bralevo.unified.commons.dialogs.realitycheck.RealityCheckDialogs;
import com.bralevo.unified.commons.dialogs.spain.SpainDialogs;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.IGameLoadingScreenView;
import com.bralevo.unified.commons.game.QuickGameSwitch;
import com.bralevo.unified.commons.game.multiple.MultipleGamesWheel;
import com.bralevo.unified.commons.menu.INotificationPanel;
import com.bralevo.unified.commons.webkit.ExternalPageParams;

import java.util.ArrayList;

public interface Lobby extends MoneyFormatter {

    CommonDialogs getCommonDialogs();

    ItalyDialogs getItalyDialogs();

    SpainDialogs getSpainDialogs();

    RealityCheckDialogs getRealityCheckDialogs();

    /**
     * Takes an Activity and a request code rather than a Context, as does every method here that
     * accepts a request code.
     */
    void openLogin(Activity activity, int requestCode, String businessCase);

    void openUrl(Context activity, ExternalPageParams params);

    /**
     * imsPage, title and bundle may each be null; the other overload takes everything in one
     * ExternalPageParams.
     */
    void openUrl(Context activity, @Nullable String imsPage, @Nullable String title, @Nullable Bundle bundle);

    void openImsPageWithCallback(Activity activity, String callbackUrl, String gameId, int requestCode);

    void openChat(Activity activity);

    void openGameInfo(Context activity, String gameId);

    void openGameInfo(Context activity, String gameId, int fragmentId);

    void openGameHistory(Context activity, String gameId);

    void openGameAdvisor(Activity activity, int requestCode, String gameId, Bundle analytic);

    void openInGameLobby(Activity activity, int requestCode, String gameID);

    void openDeposit(Context activity);

    void openDeposit(Context activity, boolean isFromGame);

    <T extends Fragment, GameMenuCommunicator> void showGameMenu(T fragment);

    void showBlockedGameDialog(android.support.v4.app.FragmentManager fragmentManager);

    INotificationPanel getFreeSpinsNotificationView(Context context, ViewGroup parent);

    INotificationPanel getGoldenChipsNotificationView(Context context, ViewGroup parent);

    void clearImagesCache();

    void hideGameMenu(android.support.v4.app.FragmentManager fragmentManager);

    void showBonusNotification(FragmentManager fragmentManager, BonusNotification bonusNotification, String tag);

    void showBonusNotification(android.support.v4.app.FragmentManager fragmentManager, BonusNotification bonusNotification, String tag);

    void showBonusNotificationWithGames(FragmentManager fragmentManager, ArrayList<String> gameList, String tag);

    void showBonusNotificationWithGames(android.support.v4.app.FragmentManager fragmentManager, ArrayList<String> gameList, String tag);

    void showMainScreen(Activity activity);

    void openSubmenu(Context context, String bussinessId, boolean isOpenSubmenuWithLink);

    QuickGameSwitch createQuickGameSwitch(Context context, ViewGroup parentView);

    MultipleGamesWheel createMultipleGamesWheel(Context context, ViewGroup parentView, boolean openMultipleGamesWheel);

    IClockWidget getClockWidget(Context context);

    <LoadingScreen extends View & IGameLoadingScreenView> LoadingScreen createGameLoadingScreen(Context context, ViewGroup parentView, String gameId, boolean quickSwitchState);

    IGameRegulationsPanel getGameRegulationsPanel(Context context);

    void openSampleUrl(Context context, String gameGroupSelectedVariant, String gameId);

    ILoginTimerPanel getLoginTimerPanel(ViewGroup contentView);

    INotificationPanel getNotificationView(Context context, ViewGroup parent);

    void openGameTourFinishPage(Activity activity, GameTourModel gameTour, int requestCode);

    View getMenuAlertView(Activity activity, ViewGroup parentView);

    void openImsPage(Context activity, String tag);

    /**
     * The overloads build on the tag, first with an error message and then with an
     * isSkipModalCompletion flag.
     */
    void openImsPage(Context activity, String tag, String errorMessage);

    void openImsPage(Context activity, String tag, String message, boolean isSkipModalCompletion);

    /**
     * Takes an error code from DynamicErrorManager's enum rather than a raw number.
     */
    void showJsonErrorActivity(Context context, DynamicErrorManager.Bet365ErrorCodes bet365ErrorCode, String tag);

    <T extends Fragment, GameMenuCommunicator> void showDebugWindow(android.support.v4.app.FragmentManager fragmentManager);

    /**
     * Varargs, so callers may pass no actions at all; the FragmentManager is marked nullable, so
     * implementations must accept null.
     */
    void showCannotConnectDialog(@Nullable FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions);

    void showCannotConnectDialog(@Nullable android.support.v4.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions);

    void hideCannotConnectDialog(@Nullable FragmentManager fragmentManager);

    void hideCannotConnectDialog(@Nullable android.support.v4.app.FragmentManager fragmentManager);

    void showNoConnectionDialog(@Nullable FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions);

    void showNoConnectionDialog(@Nullable android.support.v4.app.FragmentManager fragmentManager, ReconnectionManager.DialogAction... actions);

    void hideNoConnectionDialog(@Nullable FragmentManager fragmentManager);

    void hideNoConnectionDialog(@Nullable android.support.v4.app.FragmentManager fragmentManager);

    /**
     * Visibility query paired with the show and hide methods above, under the same
     * nullable-manager rule.
     */
    boolean isNoConnectionDialogVisible(@Nullable FragmentManager fragmentManager);

    boolean isNoConnectionDialogVisible(@Nullable android.support.v4.app.FragmentManager fragmentManager);

    void hideFingerprintDialog(@Nullable FragmentManager fragmentManager);

    void hideFingerprintDialog(@Nullable android.support.v4.app.FragmentManager fragmentManager);

    void showNetLossCoolDownPanel(@IdRes int panelId, android.support.v4.app.FragmentManager fragmentManager);

    /**
     * Supplies the LobbyRepository to an existing instance rather than through a constructor.
     */
    void injectRepository(LobbyRepository lobbyRepository);

}
