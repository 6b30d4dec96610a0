/*
 * Contract for the user authentication backend. It covers getting tokens from credentials, logging
 * in and out, fetching the temporary and session tokens as Singles, and changing, recovering or
 * accepting account terms as Completables.
 */
package com.bralevo.middle.userservice.login;

import com.bralevo.unified.commons.model.LoginCredentials;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface UserAuthService {

    void setLoginWithCookies(boolean loginWithCookies);

    Completable getAuthTokens(LoginCredentials credentials);

    Completable login(String token, String login, String password, String gameHall, String language);

    Single<String> getLiveToken();

    Single<String> getHtmlTempToken();

    Single<String> getCashierTempToken();

    Single<String> getWebChatTempToken();

    Single<String> getSessionTokenLive2();

    Single<String> getSessionTokenCasinoAuth();

    Completable logout();

    String getFlowId();

    Completable changePassword(String oldPassword, String newPassword, String repeatNewPassword);

    /**
     * The final modifiers on these parameters do not bind implementations.
     */
    Completable forgotPassword(final String captchaId, final String captcha, final String username);
    
    Completable acceptTermsAndConditions();


}
