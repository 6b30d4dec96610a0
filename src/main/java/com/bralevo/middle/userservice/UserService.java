package com.bralevo.middle.userservice;

import android.app.Activity;
import android.content.Intent;

import com.bralevo.middle.model.config.LicenseeSdkConfig;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.middle.userservice.facebook.Facebook;
import com.bralevo.middle.userservice.nickname.NicknameManager;
import com.bralevo.unified.commons.model.BalanceState;
import com.bralevo.unified.commons.model.UserState;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

/**
 * UserService provides API for authorization (Login/Logout, Facebook, password changing etc), balances features
 */
public interface UserService {
    void initSdks(LicenseeSdkConfig sdkConfig);

    /**
     * Login to server with provided name and password
     *
     * @param name
     * @param password
     */
    void login(String name, String password);

    /**
     * Login via Facebook button
     * @param currentActivity that hosts Facebook button
     */
    void loginViaFacebook(Activity currentActivity);

    /**
     * Login via Facebook button with additional steps
     * @param currentActivity that hosts Facebook button
     * @return single of FacebookLoginResult
     */
    Single<Facebook.FacebookLoginResult> facebookRegistration(Activity currentActivity);

    /**
     * Initializes login using cookies
     */
    void loginWithCookies(String cookies);

    /**
     * Initializes login by temp token
     */
    void loginByTempToken(String token, String recommendationCode);

    /**
     * Login by external token
     */
    void loginByExternalToken(String token, String operatorToken);
    /**
     * Same external-token login, plus a map of extra parameters.
     */
    void loginByExternalToken(String token, String operatorToken, Map<String, String> extraParams);

    /**
     * Logout from server
     */
    void logout();

    ///////////////////////Stream info////////////////////////////

    Observable<LoginEvent> getLoginEventObservable();

    Observable<UserState> getUserStateObservable();

    Observable<GetPlayerInfoData> getPlayerInfoObservable();

    /**
     * Gives the last login event without subscribing; the observable above delivers later ones.
     */
    LoginEvent getLatestLoginEvent();

    long getLastUserSessionStartTime();

    String getFlowId();

    LoginState getCurrentState();

    UserState getUserState();

    //////////////////////Balance Management/////////////////////////

    BalanceManager getBalanceManager();

    Observable<BalanceState> getGameBalanceStateObservable();

    String formatMoney(long amount);

    void requestKRiseBalanceUpdate();

    //////////////////////Password Management/////////////////////////
    void changePassword(String oldPass, String newPass);

    /**
     * The Completable reports only success or an error, no result value.
     */
    Completable restoreUsername(String email, String captchaCode);

    void forgotPassword(String email, String username, String newPassword);

    /////////////////////Nickname edit popup/////////////////////
    NicknameManager getNicknameManager();

    void getRealGameBalance();

    /////////////////External Auth Facebook/////////////////
    void onActivityResult(int requestCode, int resultCode, Intent data);

    ////////////////////////Temp Tokens/////////////////////////
    Single<String> getCashierPassToken();

    /**
     * Each temp token getter returns a Single, so callers get either one token or an error, and
     * only once they subscribe.
     */
    Single<String> getCasinoAuthPassToken();

    Single<String> getLiveTempToken();

    Single<String> getLive2TempToken();

    Single<String> getWebChatTempToken();

    Single<String> getHtmlTempToken();

    void forceLogout();

    /**
     * Completes or fails without a result; the new state comes through the login and user-state
     * observables.
     */
    Completable reLogin();

    /////////////////BATS Popup/////////////////
    void acceptTermsAndConditions();
}
