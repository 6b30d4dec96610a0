/*
 * Gives every gateway and system message a numeric id through getId, which the message classes
 * read into their ID constants. The UMS gateway messages use 21001 to 21046, the casino login,
 * logout and push messages 22001 to 22008, and the server time reply 23513.
 */
package com.bralevo.system.common.types.messages;

/**
 * Ids of the UMS gateway and system messages. Ids are unique across this enum and
 * MessagesEnumCasino; 23512 (LiveServerTimeRequestMessage) is answered by ServerTimeResponse.
 */
public enum MessagesEnum {
    /**
     * Most operations come as consecutive request, response and error response ids, e.g. 21001
     * login request, 21004 its response and 21005 its error.
     */
    UMSGW_UMSLoginRequest(21001),
    UMSGW_UMSLoginByTokenRequest(21002),
    UMSGW_UMSLoginByExternalTokenRequest(21003),
    UMSGW_UMSLoginResponse(21004),
    UMSGW_UMSLoginErrorResponse(21005),
    UMSGW_UMSTermsAndCondsNotification(21006),
    UMSGW_AcceptTermsAndCondsRequest(21007),
    UMSGW_LogoutRequest(21008),
    UMSGW_LogoutResponse(21009),
    UMSGW_LogoutErrorResponse(21010),
    UMSGW_UMSLogoutNotification(21011),
    UMSGW_ForgotUsernameRequest(21012),
    UMSGW_ForgotUsernameResponse(21013),
    UMSGW_ForgotUsernameErrorResponse(21014),
    UMSGW_GetPlayerLoginInfoRequest(21015),
    UMSGW_GetPlayerLoginInfoResponse(21016),
    UMSGW_GetPlayerLoginInfoErrorResponse(21017),
    UMSGW_StartWindowSessionRequest(21018),
    UMSGW_StartWindowSessionResponse(21019),
    UMSGW_StartWindowSessionErrorResponse(21020),
    UMSGW_NotifyActionOpenNotification(21021),
    UMSGW_NotifyActionClosedNotification(21022),
    UMSGW_GetDynamicBalancesRequest(21023),
    UMSGW_DynamicBalancesNotification(21024),
    UMSGW_SubmitDialogRequest(21025),
    UMSGW_SubmitDialogResponse(21026),
    UMSGW_SubmitDialogErrorResponse(21027),
    UMSGW_GetBonusDetailsRequest(21028),
    UMSGW_GetBonusDetailsResponse(21029),
    UMSGW_GetBonusDetailsErrorResponse(21030),
    UMSGW_GetTemporaryAuthenticationTokenRequest(21031),
    UMSGW_GetTemporaryAuthenticationTokenResponse(21032),
    UMSGW_GetTemporaryAuthenticationTokenErrorResponse(21033),
    UMSGW_UMSGetPlayerInfoRequest(21034),
    UMSGW_UMSGetPlayerInfoResponse(21035),
    UMSGW_UMSGetPlayerInfoErrorResponse(21036),
    UMSGW_GetIpInfoRequest(21037),
    UMSGW_GetIpInfoResponse(21038),
    UMSGW_GetIpInfoErrorResponse(21039),
    /**
     * Casino login family: 22001 request, 22002 success, 22003 error, followed by logout and
     * pushed notifications.
     */
    LoginRequest(22001),
    LoginResponse(22002),
    LoginErrorResponse(22003),
    LogoutRequest(22004),
    LogoutNotification(22005),
    StatCollectRequest(22006),
    GameDynamicBalanceChangeNotification(22007),
    NicknameNotification(22008),
    /**
     * Declared before the favorites entries, so declaration order, values() and ordinal() do not
     * follow id order; map an id to a constant by comparing getId.
     */
    ServerTimeResponse(23513),
    UMSGW_GetPlayerFavoritesRequest(21040),
    UMSGW_GetPlayerFavoritesResponse(21041),
    UMSGW_GetPlayerFavoritesErrorResponse(21042),
    UMSGW_ChangePlayerFavoritesRequest(21043),
    UMSGW_ChangePlayerFavoritesResponse(21044),
    UMSGW_ChangePlayerFavoritesErrorResponse(21045),
    UMSGW_NotifyBalanceChangeNotification(21046);

    /**
     * The id sent on the wire, which differs from ordinal().
     */
    private final int id;

    MessagesEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
