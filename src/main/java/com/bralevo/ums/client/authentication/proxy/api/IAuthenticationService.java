/*
 * Declares the UMS authentication calls as a proxy interface. Each method names the request class
 * it produces, and each parameter names, through @BindToMethod, the setter on that class that
 * receives it. No method returns a value; answers are among the response, error-response and
 * notification classes in @ResolverTypes, grouped there by call. That list has no reply classes of
 * its own for loginByExternalToken or acceptTermsAndConds, and getDynamicBalances is paired only
 * with a notification. Binding is by the setter name string, so renaming a request setter means
 * changing the matching annotation.
 */
package com.bralevo.ums.client.authentication.proxy.api;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.core.client.ums.messages.SubmitDialogErrorResponse;
import com.bralevo.core.client.ums.messages.SubmitDialogRequest;
import com.bralevo.core.client.ums.messages.SubmitDialogResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginErrorResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_AcceptTermsAndCondsRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_DynamicBalancesNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_ForgotUsernameResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetDynamicBalancesRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerLoginInfoResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LoginByExternalTokenRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_LogoutResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionClosedNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionOpenNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionErrorResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_StartWindowSessionResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLoginRequest;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSLogoutNotification;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSTermsAndCondsNotification;
import java.util.List;

/**
 * UMS login, logout, terms acceptance, window session and balance calls.
 */
@ResolverTypes(messages = {
        UMSGW_UMSLoginRequest.class,
        UMSGW_LoginByExternalTokenRequest.class,
        UMSGW_AcceptTermsAndCondsRequest.class,
        UMSGW_UMSLoginResponse.class,
        UMSGW_UMSLoginErrorResponse.class,
        UMSGW_UMSTermsAndCondsNotification.class,

        UMSGW_LogoutRequest.class,
        UMSGW_LogoutResponse.class,
        UMSGW_LogoutErrorResponse.class,
        UMSGW_UMSLogoutNotification.class,

        UMSGW_ForgotUsernameRequest.class,
        UMSGW_ForgotUsernameResponse.class,
        UMSGW_ForgotUsernameErrorResponse.class,

        UMSGW_GetPlayerLoginInfoRequest.class,
        UMSGW_GetPlayerLoginInfoResponse.class,
        UMSGW_GetPlayerLoginInfoErrorResponse.class,

        UMSGW_StartWindowSessionRequest.class,
        UMSGW_StartWindowSessionResponse.class,
        UMSGW_StartWindowSessionErrorResponse.class,
        UMSGW_NotifyActionOpenNotification.class,
        UMSGW_NotifyActionClosedNotification.class,

        SubmitDialogRequest.class,
        SubmitDialogResponse.class,
        SubmitDialogErrorResponse.class,

        UMSGW_GetDynamicBalancesRequest.class,
        UMSGW_DynamicBalancesNotification.class
})
public interface IAuthenticationService extends IService {

    // UMSGW_UMSLoginRequest itself declares only setUserName, setPassword and
    // setGetWaitingMessages, and the other setter names bound here are not declared in that class.
    // realMode is a primitive int and so always carries a value, while the boxed parameters such
    // as errorLevel may be passed as null.
    @RequestPOJO(UMSGW_UMSLoginRequest.class)
    void login(@BindToMethod("setUserName") String userName,
               @BindToMethod("setPassword") String password,
               @BindToMethod("setClientPlatform") String clientPlatform,
               @BindToMethod("setClientType") String clientType,
               @BindToMethod("setClientVersion") String clientVersion,
               @BindToMethod("setRealMode") int realMode,
               @BindToMethod("setLanguageCode") String languageCode,
               @BindToMethod("setCasinoName") String casinoName,
               @BindToMethod("setDeviceId") String deviceId,
               @BindToMethod("setErrorLevel") Integer errorLevel,
               @BindToMethod("setDeviceType") String deviceType,
               @BindToMethod("setDeliveryPlatform") String deliveryPlatform,
               @BindToMethod("setDeviceBrowser") String deviceBrowser,
               @BindToMethod("setOsName") String osName,
               @BindToMethod("setOsVersion") String osVersion,
               @BindToMethod("setKioskCode") String kioskCode,
               @BindToMethod("setClientSkin") String clientSkin,
               @BindToMethod("setTimeZoneId") String timeZoneId,
               @BindToMethod("setDeviceFamily") String deviceFamily,
               @BindToMethod("setGetWaitingMessages") Boolean getWaitingMessages);

    // Like login, but externalToken takes the place of password. It binds no errorLevel,
    // kioskCode, clientSkin or timeZoneId, so those setters are never called and keep their
    // initial values. Its parameter order also differs: deviceFamily follows deviceId here.
    @RequestPOJO(UMSGW_LoginByExternalTokenRequest.class)
    void loginByExternalToken(@BindToMethod("setUserName") String userName,
                              @BindToMethod("setExternalToken") String externalToken,
                              @BindToMethod("setClientPlatform") String clientPlatform,
                              @BindToMethod("setClientType") String clientType,
                              @BindToMethod("setClientVersion") String clientVersion,
                              @BindToMethod("setRealMode") int realMode,
                              @BindToMethod("setLanguageCode") String languageCode,
                              @BindToMethod("setCasinoName") String casinoName,
                              @BindToMethod("setDeviceId") String deviceId,
                              @BindToMethod("setDeviceFamily") String deviceFamily,
                              @BindToMethod("setDeviceType") String deviceType,
                              @BindToMethod("setDeliveryPlatform") String deliveryPlatform,
                              @BindToMethod("setDeviceBrowser") String deviceBrowser,
                              @BindToMethod("setOsName") String osName,
                              @BindToMethod("setOsVersion") String osVersion,
                              @BindToMethod("setGetWaitingMessages") Boolean getWaitingMessages);

    // Answered like a login: UMSGW_UMSLoginResponse or UMSGW_UMSLoginErrorResponse.
    @RequestPOJO(UMSGW_AcceptTermsAndCondsRequest.class)
    void acceptTermsAndConds(@BindToMethod("setAccept") Boolean accept,
                             @BindToMethod("setTermVersionReference") String termVersionReference);

    // Takes no arguments, so the UMSGW_LogoutRequest carries nothing beyond its message id. Its
    // group in @ResolverTypes also lists UMSGW_UMSLogoutNotification.
    @RequestPOJO(UMSGW_LogoutRequest.class)
    void logout();

    // All three values are strings passed through unchanged, and UMSGW_ForgotUsernameRequest
    // neither parses nor checks the birth date or email. The replies listed for this call are
    // UMSGW_ForgotUsernameResponse, which declares no fields, and the BaseError-carrying error
    // response.
    @RequestPOJO(UMSGW_ForgotUsernameRequest.class)
    void forgotUsername(@BindToMethod("setBirthDate") String birthDate,
                        @BindToMethod("setEmail") String email,
                        @BindToMethod("setCasinoName") String casinoName);

    // The list is stored in the request as passed, without copying, and its integer codes are not
    // interpreted here. The listed response's payload type, GetPlayerLoginInfoInfo, declares no
    // fields.
    @RequestPOJO(UMSGW_GetPlayerLoginInfoRequest.class)
    void getPlayerLoginInfo(@BindToMethod("setRequestedPlayerData") List<Integer> requestedPlayerData);

    // sessionId is bound as a String here. Each of the four sub lists is stored as passed, so a
    // null list and an empty list reach the request as different values.
    @RequestPOJO(UMSGW_StartWindowSessionRequest.class)
    void startWindowSession(@BindToMethod("setSessionId") String sessionId,
                            @BindToMethod("setName") String name,
                            @BindToMethod("setGameType") String gameType,
                            @BindToMethod("setSubBalanceTypes") List<String> subBalanceTypes,
                            @BindToMethod("setSubActionTypes") List<String> subActionTypes,
                            @BindToMethod("setSubRequestedPlayerData") List<Integer> subRequestedPlayerData,
                            @BindToMethod("setSubBonusEvents") List<String> subBonusEvents);

    // The annotation string, not the Java parameter name, decides the binding, so it must match
    // the setter that SubmitDialogRequest declares exactly as written, even though it differs from
    // the parameter name bonusIdentifier.
    @RequestPOJO(SubmitDialogRequest.class)
    void submitDialog(@BindToMethod("setAccept") Boolean accept,
                      @BindToMethod("setBonusIdenifier") String bonusIdentifier);

    // @ResolverTypes lists no response or error response for this call. The balances come back as
    // a list of DynamicBalanceInfo entries, each pairing a balance type string with an
    // OGPMoneyInfo.
    @RequestPOJO(UMSGW_GetDynamicBalancesRequest.class)
    void getDynamicBalances(@BindToMethod("setBalanceTypes") List<String> balanceTypes);
}
