/*
 * Describes one gateway call, a UMS login with a temporary token, as a Java method. @ResolverTypes
 * lists the message classes it involves: the request, the success and error responses and the
 * terms and conditions notification. @RequestPOJO names the request class the call builds.
 */
package com.bralevo.system.gateway.security.authentication;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.core.client.ums.messages.UMSGW_LoginByTokenRequest;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginErrorResponse;
import com.bralevo.core.client.ums.messages.UMSGW_UMSLoginResponse;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_UMSTermsAndCondsNotification;

/**
 * Login to the UMS with a temporary authentication token.
 */
@ResolverTypes(messages = {
        UMSGW_LoginByTokenRequest.class,
        UMSGW_UMSLoginResponse.class,
        UMSGW_UMSLoginErrorResponse.class,
        UMSGW_UMSTermsAndCondsNotification.class
})
public interface ILoginService extends IService {

    // Each parameter's @BindToMethod names the request method its value goes to, so the parameters
    // can be reordered as long as each keeps its annotation. realMode is a primitive int, while
    // getWaitingMessages is a Boolean and may be null.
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
                      @BindToMethod("setGetWaitingMessages") Boolean getWaitingMessages,
                      @BindToMethod("setDeviceId") String deviceId,
                      @BindToMethod("setDeviceType") String deviceType,
                      @BindToMethod("setDeliveryPlatform") String deliveryPlatform,
                      @BindToMethod("setDeviceBrowser") String deviceBrowser,
                      @BindToMethod("setOsName") String osName,
                      @BindToMethod("setOsVersion") String osVersion);
}
