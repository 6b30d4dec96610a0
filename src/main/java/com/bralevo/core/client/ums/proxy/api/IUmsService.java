/*
 * Declares the calls the client can make to the UMS gateway as annotated methods. Each method
 * names a request class through @RequestPOJO and tags every argument with the name of the setter
 * on that class it binds to, so a call's arguments map one to one onto request fields. The
 * @ResolverTypes list registers the request, response and error message classes these calls
 * involve. All five methods return void, so no result comes back from the call itself.
 */
package com.bralevo.core.client.ums.proxy.api;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.core.client.ums.messages.GetBonusDetailsErrorResponse;
import com.bralevo.core.client.ums.messages.GetBonusDetailsRequest;
import com.bralevo.core.client.ums.messages.GetBonusDetailsResponse;
import com.bralevo.ums.gateway.sso.messages.UMSGW_GetTemporaryAuthenticationTokenErrorResponse;
import com.bralevo.core.client.ums.messages.GetTemporaryAuthenticationTokenRequest;
import com.bralevo.ums.gateway.sso.messages.UMSGW_GetTemporaryAuthenticationTokenResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_NotifyActionOpenNotification;
import com.bralevo.core.client.ums.messages.SubmitDialogErrorResponse;
import com.bralevo.core.client.ums.messages.SubmitDialogRequest;
import com.bralevo.core.client.ums.messages.SubmitDialogResponse;
import com.bralevo.core.client.ums.messages.UMSGW_LoginByTokenRequest;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginErrorResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginResponse;

/**
 * Message classes grouped by call (temporary token, bonus details, dialog submission and login),
 * each with its request, response and error types; UMSGW_NotifyActionOpenNotification is listed
 * with the bonus group although no method here sends it.
 */
@ResolverTypes(messages = {
        UMSGW_GetTemporaryAuthenticationTokenResponse.class,
        GetTemporaryAuthenticationTokenRequest.class,
        UMSGW_GetTemporaryAuthenticationTokenErrorResponse.class,

        GetBonusDetailsRequest.class,
        GetBonusDetailsResponse.class,
        GetBonusDetailsErrorResponse.class,
        UMSGW_NotifyActionOpenNotification.class,

        SubmitDialogRequest.class,
        SubmitDialogResponse.class,
        SubmitDialogErrorResponse.class,

        UMSGW_LoginByTokenRequest.class,
        UMSGW_UMSLoginResponse.class,
        UMSGW_UMSLoginErrorResponse.class
})
public interface IUmsService extends IService {

    // Seven values bind to GetBonusDetailsRequest; the three Boolean flags and the Long instance
    // code are boxed, so null can be passed for them, and systemId is a String here.
    @RequestPOJO(GetBonusDetailsRequest.class)
    void getBonusDetails(@BindToMethod("setRemoteBonusId") String remoteBonusId,
                         @BindToMethod("setReturnBonusStats") Boolean returnBonusStats,
                         @BindToMethod("setReturnBonusTemplateDetails") Boolean returnBonusTemplateDetails,
                         @BindToMethod("setBonusInstanceCode") Long bonusInstanceCode,
                         @BindToMethod("setReturnGamingContexts") Boolean returnGamingContexts,
                         @BindToMethod("setSystemId") String systemId,
                         @BindToMethod("setCorrelationId") String correlationId);

    // Fills GetTemporaryAuthenticationTokenRequest; unlike getBonusDetails, systemId is a Long
    // here, and realMode is a primitive int, so it cannot be left null.
    @RequestPOJO(GetTemporaryAuthenticationTokenRequest.class)
    void getTempAuthentication(@BindToMethod("setRealMode") int realMode,
                               @BindToMethod("setUserName") String userName,
                               @BindToMethod("setSystemId") Long systemId,
                               @BindToMethod("setServiceType") String serviceType,
                               @BindToMethod("setSessionToken") String sessionToken,
                               @BindToMethod("setCasinoName") String casinoName);

    // Shares UMSGW_LoginByTokenRequest with loginByToken but fills only nine of its setters: no
    // user name, device type, delivery platform, browser, OS fields or waiting-messages flag.
    @RequestPOJO(UMSGW_LoginByTokenRequest.class)
    void login(@BindToMethod("setSessionToken") String sessionToken,
               @BindToMethod("setClientPlatform") String clientPlatform,
               @BindToMethod("setClientType") String clientType,
               @BindToMethod("setClientVersion") String clientVersion,
               @BindToMethod("setRealMode") int realMode,
               @BindToMethod("setLanguageCode") String languageCode,
               @BindToMethod("setCasinoName") String casinoName,
               @BindToMethod("setDeviceId") String deviceId,
               @BindToMethod("setDeviceFamily") String deviceFamily);

    // Fuller variant of login on the same request class that adds the user name, device, OS and
    // delivery details and the getWaitingMessages flag; deviceFamily comes before deviceId here,
    // the reverse of login, so callers must follow each signature's own order.
    @RequestPOJO(UMSGW_LoginByTokenRequest.class)
    void loginByToken(@BindToMethod("setUserName") String userName,
                      @BindToMethod("setSessionToken") String sessionToken,
                      @BindToMethod("setClientPlatform") String clientPlatform,
                      @BindToMethod("setClientType") String clientType,
                      @BindToMethod("setClientVersion") String clientVersion,
                      @BindToMethod("setRealMode") int realMode,
                      @BindToMethod("setLanguageCode") String languageCode,
                      @BindToMethod("setCasinoName") String casinoName,
                      @BindToMethod("setDeviceFamily") String deviceFamily,
                      @BindToMethod("setDeviceType") String deviceType,
                      @BindToMethod("setDeliveryPlatform") String deliveryPlatform,
                      @BindToMethod("setDeviceBrowser") String deviceBrowser,
                      @BindToMethod("setDeviceId") String deviceId,
                      @BindToMethod("setOsName") String osName,
                      @BindToMethod("setOsVersion") String osVersion,
                      @BindToMethod("setGetWaitingMessages") Boolean getWaitingMessages);

    // The annotation strings, not the parameter names, decide which SubmitDialogRequest setters
    // receive accept and bonusIdentifier.
    @RequestPOJO(SubmitDialogRequest.class)
    void submitDialog(@BindToMethod("setAccept") Boolean accept,
                      @BindToMethod("setBonusIdenifier") String bonusIdentifier);
}
