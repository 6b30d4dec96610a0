/*
 * Declares the client calls for casino login, logout and device statistics as methods with no
 * bodies. On each method, @RequestPOJO names the request class it stands for. On each parameter,
 * @BindToMethod names the setter on that class that takes its value. Every method returns void, so
 * no result comes back from a call. The messages in @ResolverTypes include LoginResponse,
 * LoginErrorResponse and LogoutNotification, which no method here sends.
 */
package com.bralevo.casino.client.authentication.proxy.api;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.system.common.types.api.game.GameMode;
import com.bralevo.system.gateway.security.authentication.messages.LoginErrorResponse;
import com.bralevo.system.gateway.security.authentication.messages.LoginRequest;
import com.bralevo.system.gateway.security.authentication.messages.LoginResponse;
import com.bralevo.system.gateway.security.authentication.messages.LogoutNotification;
import com.bralevo.system.gateway.security.authentication.messages.LogoutRequest;
import com.bralevo.system.gateway.security.authentication.messages.StatCollectRequest;

/**
 * Casino login and logout, and the device statistics sent after login.
 */
@ResolverTypes(messages = {
        LoginRequest.class,
        LoginResponse.class,
        LoginErrorResponse.class,

        LogoutRequest.class,
        LogoutNotification.class,

        StatCollectRequest.class
})
public interface IAuthenticationService extends IService {

    // Takes fourteen parameters, and each annotation value must match a setter name on
    // LoginRequest; note that sessionToken goes to setToken, not to a setter of its own name.
    // Apart from gameMode and the boxed Boolean getWaitingMessages, which may be passed as null,
    // every parameter is a String, including multiDialogSupport.
    @RequestPOJO(LoginRequest.class)
    void loginWithToken(@BindToMethod("setUserName") String userName,
                        @BindToMethod("setToken") String sessionToken,
                        @BindToMethod("setCasinoName") String casinoName,
                        @BindToMethod("setGameMode") GameMode gameMode,
                        @BindToMethod("setClientVersion") String clientVersion,
                        @BindToMethod("setLanguageCode") String languageCode,
                        @BindToMethod("setDeviceId") String deviceId,
                        @BindToMethod("setClientPlatform") String clientPlatform,
                        @BindToMethod("setClientType") String clientType,
                        @BindToMethod("setMultiDialogSupport") String multiDialogSupport,
                        @BindToMethod("setDeliveryPlatform") String deliveryPlatform,
                        @BindToMethod("setDeviceFamily") String deviceFamily,
                        @BindToMethod("setOsName") String osName,
                        @BindToMethod("setGetWaitingMessages") Boolean getWaitingMessages);

    // The single primitive int is set on LogoutRequest through setLogoutType and cannot be null.
    @RequestPOJO(LogoutRequest.class)
    void logout(@BindToMethod("setLogoutType") int logoutType);

    // Takes twenty parameters. processorCount, colorDepth, javaEnabled and touchEnabled are
    // primitive ints that must always have a value, and the last two are ints, not booleans.
    // totalMemory and freeMemory are boxed Integers and may be null. processorSpeed and
    // graphicsMemory are strings, and clientVersion is sent here as well as at login.
    @RequestPOJO(StatCollectRequest.class)
    void statCollect(@BindToMethod("setFlashVersion") String flashVersion,
                     @BindToMethod("setProcessorCount") int processorCount,
                     @BindToMethod("setProcessorType") String processorType,
                     @BindToMethod("setProcessorSpeed") String processorSpeed,
                     @BindToMethod("setPlatform") String platform,
                     @BindToMethod("setColorDepth") int colorDepth,
                     @BindToMethod("setTotalMemory") Integer totalMemory,
                     @BindToMethod("setFreeMemory") Integer freeMemory,
                     @BindToMethod("setGraphicsCard") String graphicsCard,
                     @BindToMethod("setGraphicsMemory") String graphicsMemory,
                     @BindToMethod("setBrowserName") String browserName,
                     @BindToMethod("setBrowserVersion") String browserVersion,
                     @BindToMethod("setJavaEnabled") int javaEnabled,
                     @BindToMethod("setOsVersion") String osVersion,
                     @BindToMethod("setScreenResolution") String screenResolution,
                     @BindToMethod("setClientVersion") String clientVersion,
                     @BindToMethod("setClientTime") String clientTime,
                     @BindToMethod("setTimeZone") String timeZone,
                     @BindToMethod("setTouchEnabled") int touchEnabled,
                     @BindToMethod("setExtraInfo") String extraInfo);
}
