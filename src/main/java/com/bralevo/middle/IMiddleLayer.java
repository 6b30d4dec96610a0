/*
 * Declares the middle layer's contract: accessors for its many services and repositories, config
 * loading and reloading as RxJava Completables, and game launching. It also exposes two observable
 * streams, one of AppEvent values and one of String config changes. AppEvent is the immutable
 * payload of the first stream, built through factories that tag it with the ShowLogin type.
 */
package com.bralevo.middle;

import android.app.Activity;

import com.bralevo.game.GameLayer;
import com.bralevo.game.GameManagement;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.analytics.statistics.Statistics;
import com.bralevo.middle.chat.Chat;
import com.bralevo.middle.cookie.Cookies;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.data.content.ContentFilter;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.deviceprint.DevicePrint;
import com.bralevo.middle.fingerprint.FingerprintLogin;
import com.bralevo.middle.fingerprint.FingerprintManager;
import com.bralevo.middle.frontend.multidomain.MultiDomain;
import com.bralevo.middle.gameadvisor.GameAdvisorManager;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.geturls.UrlIdParameterStore;
import com.bralevo.middle.ingamelobby.InGameLobby;
import com.bralevo.middle.language.LanguageManager;
import com.bralevo.middle.layouts.Layouts;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.maintenance.Maintenance;
import com.bralevo.middle.moreapps.MoreAppsModel;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.notifications.INotificationManager;
import com.bralevo.middle.permissions.PermissionManager;
import com.bralevo.middle.promotions.Promotions;
import com.bralevo.middle.push.Push;
import com.bralevo.middle.realitycheck.RealityCheck;
import com.bralevo.middle.reconnection.BaseReconnectionManager;
import com.bralevo.middle.regulation.LobbyRegulationManager;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.ums.UmsService;
import com.bralevo.middle.update.UpdateManager;
import com.bralevo.middle.urltemplate.UrlTemplate;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.middle.windowsession.WindowSessionManager;
import com.bralevo.unified.commons.IMSEngagementMessagesManager;
import com.bralevo.unified.commons.WaitingMessagesManager;
import com.bralevo.unified.commons.game.GameTour;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface IMiddleLayer {

    /**
     * SOURCE retention drops the annotation at compile time; it only marks int parameters for
     * source-level checks and lists no allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AppEventType {
    }

    /**
     * The only event type constant declared here; both AppEvent factories use it, and the
     * gameplatform error handler passes it when showing login.
     */
    int ShowLogin = 1;

    Completable reloadConfig();

    /**
     * A Completable signals only completion or an error, with no value; checkCookies is handed to
     * the implementation.
     */
    Completable loadInitialConfigs(boolean checkCookies);

    void invalidate();

    /**
     * Fire-and-forget form with no completion signal; callers that need to know when the reload
     * ends or fails use reloadExternalJsonCompletable.
     */
    void reloadExternalJson();

    Completable reloadExternalJsonCompletable();

    INotificationManager getLocalNotificationsManager();

    MultiDomain getMultiDomain();

    /**
     * This resolves to com.bralevo.middle.Lobby in this package, not to
     * com.bralevo.gameplatform.Lobby.
     */
    Lobby getLobby();

    GameLayer getGameLayer();

    UserService getUserService();

    GameManagement getGameManagement();

    LobbyRepository getLobbyRepository();

    GamesRepository getGamesRepository();

    InGameLobby getInGameLobby();

    Analytics getAnalytics();

    Promotions getPromotions();

    Chat getChat();

    Layouts getLayouts();

    DevicePrint getDevicePrint();

    UrlIdParameterStore getUrlIdParameterStore();

    UmsService getUmsService();

    boolean needValidation();

    /**
     * Stream of AppEvent values; consumers tell them apart by the type field.
     */
    Observable<AppEvent> getAppEventObservable();

    IMSEngagementMessagesManager getToasterMessagesManager();

    BaseReconnectionManager getReconnectionManager();

    WaitingMessagesManager getWaitingMessagesManager();

    GameTour getGameTour();

    MoreAppsModel getMoreAppsModel();

    Settings getSettings();

    Push getPush();

    Network getNetwork();

    Statistics getStatistics();

    Cookies getCookies();

    void runGame(Activity activity, LaunchGameParams launchGameParams);

    Observable<String> getConfigChangedObservable();

    LanguageManager getLanguageManager();

    RealityCheck getRealityCheck();

    ContentFilter getContentFilter();

    GameAdvisorManager getGameAdvisorManager();

    UrlTemplate getUrlTemplate();

    GetUrls getUrls();

    Repository getRepository();

    PermissionManager getPermissionManager();

    UpdateManager getUpdateManager();

    Maintenance getMaintenance();

    WindowSessionManager getWindowSessionManager();

    FingerprintLogin getFingerprintLogin();

    FingerprintManager getFingerprintManager();

    LobbyRegulationManager getRegulationManager();

    /**
     * Immutable event value: all four fields are public and final, so consumers read them
     * directly.
     */
    class AppEvent {

        public final int type;
        public final GameInfo gameInfo;
        public final Map<String, String> analyticsParams;
        public final GameTourModel gameTour;

        /**
         * Leaves gameInfo, analyticsParams and gameTour null, so consumers must null-check them
         * for events built this way.
         */
        public AppEvent(@AppEventType int type) {
            this(type, null, null, null);
        }

        public AppEvent(@AppEventType int type, GameInfo gameInfo,
                        Map<String, String> analyticsParams, GameTourModel gameTour) {
            this.type = type;
            this.gameInfo = gameInfo;
            this.analyticsParams = analyticsParams;
            this.gameTour = gameTour;
        }

        /**
         * Login request with no game context.
         */
        public static AppEvent login() {
            return new AppEvent(ShowLogin);
        }

        /**
         * Login request carrying a game, analytics parameters and a game tour, each stored as
         * passed, so any of them may be null.
         */
        public static AppEvent loginForGame(GameInfo gameInfo, Map<String, String> params,
                                            GameTourModel gameTourModel) {
            return new AppEvent(ShowLogin, gameInfo, params, gameTourModel);
        }

    }

}
