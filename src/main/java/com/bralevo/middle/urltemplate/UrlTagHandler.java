/*
 * Declares where URL placeholder values come from: each method returns the replacement for the tag
 * names attached to it by a UrlTagAnnotation or a UrlTags group. UrlTemplateImpl scans these
 * methods reflectively once, maps each tag to its method, and calls that method on a concrete
 * handler when a path segment or query value matches the tag. A method whose tag is marked isAsync
 * returns a Single that is used directly, and the others return a String that is wrapped. A tag
 * marked isPathVariable is only tried against path segments and any other tag only against query
 * values, while the domain placeholder in the authority is looked up without that split.
 */
package com.bralevo.middle.urltemplate;

import io.reactivex.Single;

public interface UrlTagHandler {

    @UrlTagAnnotation("appsflyer:af_sub1")
    String appsflyerAfSub1();

    /**
     * Both query tag names resolve through this one method, so backUrl and regBackURL always get
     * the same value.
     */
    @UrlTags({
            @UrlTagAnnotation("backUrl"),
            @UrlTagAnnotation("regBackURL")
    })
    String backUrl();

    @UrlTagAnnotation("closeurl")
    String closeUrl();

    @UrlTagAnnotation("appsflyer")
    String getAppsFlyerConversationData();

    @UrlTagAnnotation("appsflyer_device_id")
    String getAppsFlyerDeviceId();

    @UrlTagAnnotation("appVersion")
    String handleAppVersion();

    /**
     * Because isAsync is set, the caller casts the reflective result to a Single, so the return
     * type must stay Single<String> while the flag is on.
     */
    @UrlTagAnnotation(value = "pasToken", isAsync = true)
    Single<String> handleCashierPassToken();

    @UrlTagAnnotation("clienttype")
    String handleClientType();

    @UrlTagAnnotation("countryCode")
    String handleCountryCode();

    @UrlTagAnnotation("currency")
    String handleCurrency();

    @UrlTags({
            @UrlTagAnnotation(value = "deviceModel", isPathVariable = true),
            @UrlTagAnnotation("deviceModel"),
    })
    String handleDeviceModel();

    /**
     * Registered only as a path variable, and unlike the other tag values its value carries
     * backslash-escaped braces.
     */
    @UrlTagAnnotation(value = "deviceModel\\}-\\{lang", isPathVariable = true)
    String handleDeviceModelLang();

    @UrlTagAnnotation(value = "domain", isAsync = true)
    Single<String> handleDomain();

    @UrlTags({
            @UrlTagAnnotation(value = "ExternalToken2", isPathVariable = true),
            @UrlTagAnnotation("ExternalToken2")
    })
    String handleExternalToken();

    /**
     * One path-variable tag and three query tags share this method; if a segment or value matched
     * two registered tags, the lookup in UrlTemplateImpl throws instead of choosing one.
     */
    @UrlTags({
            @UrlTagAnnotation(value = "gameCode", isPathVariable = true),
            @UrlTagAnnotation("gamecode"),
            @UrlTagAnnotation("gameId"),
            @UrlTagAnnotation("gametype")
    })
    String handleGameCode();

    @UrlTagAnnotation("htcmd")
    String handleHtcmd();

    @UrlTagAnnotation(value = "htmltoken", isAsync = true)
    Single<String> handleHtmlTempToken();

    @UrlTagAnnotation("hub")
    String handleHub();

    @UrlTags({
            @UrlTagAnnotation(value = "IsAuthenticated", isPathVariable = true),
            @UrlTagAnnotation("IsAuthenticated")
    })
    String handleIsAuthenticated();

    @UrlTags({
            @UrlTagAnnotation("language"),
            @UrlTagAnnotation(value = "lang", isPathVariable = true),
            @UrlTagAnnotation("lang")
    })
    String handleLanguage();

    @UrlTagAnnotation(value = "live2ttoken", isAsync = true)
    Single<String> handleLive2ttoken();

    @UrlTagAnnotation(value = "livetoken", isAsync = true)
    Single<String> handleLiveToken();

    @UrlTags({
            @UrlTagAnnotation("network_id"),
            @UrlTagAnnotation("networkid")
    })
    String handleNetworkId();

    @UrlTagAnnotation("password")
    String handlePassword();

    @UrlTags({
            @UrlTagAnnotation("physical_table_id"),
            @UrlTagAnnotation("physicaltableid")
    })
    String handlePhysicalTableId();

    @UrlTagAnnotation("realmode")
    String handleRealMode();

    @UrlTagAnnotation("remoteip")
    String handleRemoteIp();

    @UrlTags({
            @UrlTagAnnotation("table_id"),
            @UrlTagAnnotation("tableid")
    })
    String handleTableId();

    /**
     * All four async tags share one method, so a URL using several of them triggers a separate
     * call for each matched parameter.
     */
    @UrlTags({
            @UrlTagAnnotation(value = "temptoken", isAsync = true),
            @UrlTagAnnotation(value = "umstoken", isAsync = true),
            @UrlTagAnnotation(value = "token", isAsync = true),
            @UrlTagAnnotation(value = "secret", isAsync = true)
    })
    Single<String> handleTempToken();

    @UrlTagAnnotation("ukey")
    String handleUkey();

    @UrlTagAnnotation("userIdHash")
    String handleUserIdHash();

    @UrlTags({
            @UrlTagAnnotation(value = "username", isPathVariable = true),
            @UrlTagAnnotation("username")
    })
    String handleUserName();

    @UrlTagAnnotation("usersessionid")
    String handleUserSessionId();

    @UrlTagAnnotation("regSuccessURL")
    String registrationSuccessUrl();
}
