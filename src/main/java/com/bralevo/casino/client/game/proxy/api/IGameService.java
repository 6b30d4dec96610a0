/*
 * Declares the lobby and in-game calls as bodiless methods: @RequestPOJO names each request class,
 * and @BindToMethod names the setter that receives each argument. In @ResolverTypes, requests are
 * grouped with their responses and often an error response. KillGameWindowSessionRequest,
 * SetSessionLimitsRequest and ResponsibleGamingSessionTimeExtendRequest have no reply class
 * listed. The jackpot subscription is followed by two notification classes instead of a response.
 * This interface shares its simple name with IGameService in the platform subpackage, so code that
 * uses both must fully qualify one of them.
 */
package com.bralevo.casino.client.game.proxy.api;

import com.bralevo.casino.gateway.game.messages.BonusDetailRequest;
import com.bralevo.casino.gateway.game.messages.BonusDetailResponse;
import com.bralevo.casino.gateway.game.messages.BrokenGamesListRequest;
import com.bralevo.casino.gateway.game.messages.BrokenGamesListResponse;
import com.bralevo.casino.gateway.game.messages.ExtendedGameAdvisorRequest;
import com.bralevo.casino.gateway.game.messages.ExtendedGameAdvisorResponse;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeErrorResponse;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeRequest;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextErrorResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextRequest;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextResponse;
import com.bralevo.casino.gateway.game.messages.GetURLsErrorResponse;
import com.bralevo.casino.gateway.game.messages.GetURLsRequest;
import com.bralevo.casino.gateway.game.messages.GetURLsResponse;
import com.bralevo.casino.gateway.game.messages.ItalyFunBonusGameModeRequest;
import com.bralevo.casino.gateway.game.messages.ItalyGameModeResponse;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesNotification;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesRedesignNotification;
import com.bralevo.casino.gateway.game.messages.KillGameWindowSessionRequest;
import com.bralevo.casino.gateway.game.messages.ResponsibleGamingSessionTimeExtendRequest;
import com.bralevo.casino.gateway.game.messages.SetSessionLimitsRequest;
import com.bralevo.casino.gateway.game.messages.SubscribeJackpotUpdatesRequest;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionErrorResponse;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionRequest;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionResponse;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesErrorResponse;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesRequest;
import com.bralevo.casino.gateway.game.messages.WaitingMessagesResponse;
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameErrorResponse;
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameRequest;
import com.bralevo.casino.gateway.game.messages.common.UpdateNicknameResponse;
import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import java.util.List;

/**
 * Casino game calls of the lobby and of running games. Replies arrive as the registered
 * messages.
 */
@ResolverTypes(messages = {
        GetURLsRequest.class,
        GetURLsResponse.class,
        GetURLsErrorResponse.class,

        WaitingMessagesRequest.class,
        WaitingMessagesResponse.class,
        WaitingMessagesErrorResponse.class,

        BonusDetailRequest.class,
        BonusDetailResponse.class,

        ExtendedGameAdvisorRequest.class,
        ExtendedGameAdvisorResponse.class,

        BrokenGamesListRequest.class,
        BrokenGamesListResponse.class,

        KillGameWindowSessionRequest.class,

        SubscribeJackpotUpdatesRequest.class,
        JackpotUpdatesNotification.class,
        JackpotUpdatesRedesignNotification.class,

        SetSessionLimitsRequest.class,

        ResponsibleGamingSessionTimeExtendRequest.class,

        TableMoneyTransactionRequest.class,
        TableMoneyTransactionResponse.class,
        TableMoneyTransactionErrorResponse.class,

        GetBonusesByContextRequest.class,
        GetBonusesByContextResponse.class,
        GetBonusesByContextErrorResponse.class,

        FreeSpinsBonusCoinsizeRequest.class,
        FreeSpinsBonusCoinsizeResponse.class,
        FreeSpinsBonusCoinsizeErrorResponse.class,

        ItalyFunBonusGameModeRequest.class,
        ItalyGameModeResponse.class,

        UpdateNicknameRequest.class,
        UpdateNicknameResponse.class,
        UpdateNicknameErrorResponse.class
})
public interface IGameService extends IService {

    // Takes seven parameters. urlTypes is a list, so several url types can be asked for in one
    // request. cReferrer is bound to setCReferrer, and GetURLsErrorResponse is the registered
    // failure reply.
    @RequestPOJO(GetURLsRequest.class)
    void getURLs(@BindToMethod("setUrlTypes") List<String> urlTypes,
                 @BindToMethod("setCasinoName") String casinoName,
                 @BindToMethod("setBrandName") String brandName,
                 @BindToMethod("setClientPlatform") String clientPlatform,
                 @BindToMethod("setClientType") String clientType,
                 @BindToMethod("setLanguageCode") String languageCode,
                 @BindToMethod("setCReferrer") String cReferrer);

    // messageTypes selects the waiting messages asked for; it is separate from the Boolean
    // getWaitingMessages passed at login.
    @RequestPOJO(WaitingMessagesRequest.class)
    void getWaitingMessages(@BindToMethod("setMessageTypes") List<String> messageTypes);

    // Takes the bonus id as a String; the registered reply is BonusDetailResponse, with no error
    // class listed.
    @RequestPOJO(BonusDetailRequest.class)
    void getBonusDetails(@BindToMethod("setRemoteBonusId") String remoteBonusId);

    // The session token is passed in again here rather than taken from login. version is a boxed
    // Long and may be null.
    @RequestPOJO(ExtendedGameAdvisorRequest.class)
    void extendedGameAdvisor(@BindToMethod("setSessionToken") String sessionToken,
                             @BindToMethod("setVersion") Long version,
                             @BindToMethod("setGameCode") String gameCode);

    // Has no parameters, so nothing is bound onto BrokenGamesListRequest; the registered reply is
    // BrokenGamesListResponse.
    @RequestPOJO(BrokenGamesListRequest.class)
    void getBrokenGamesList();

    // Names a game and one of its windows; no reply class is registered for this request.
    @RequestPOJO(KillGameWindowSessionRequest.class)
    void killGameWindowSession(@BindToMethod("setGameCode") String gameCode,
                               @BindToMethod("setWindowId") String windowId);

    // Answered by JackpotUpdatesNotification and JackpotUpdatesRedesignNotification pushes.
    @RequestPOJO(SubscribeJackpotUpdatesRequest.class)
    void subscribeJackpotUpdates();

    // durationLimit is in minutes.
    @RequestPOJO(SetSessionLimitsRequest.class)
    void setSessionLimits(@BindToMethod("setWindowId") String windowId,
                          @BindToMethod("setDurationLimit") Integer durationLimit,
                          @BindToMethod("setLossLimit") Long lossLimit);

    // extensionMinutes is a primitive int, so it must always be given; no reply class is
    // registered.
    @RequestPOJO(ResponsibleGamingSessionTimeExtendRequest.class)
    void respGamingSessionTimeExtend(@BindToMethod("setExtensionMinutes") int extensionMinutes);

    // amount is a primitive long and freeSpinBonuses an int, so both are required. The registered
    // replies are TableMoneyTransactionResponse and TableMoneyTransactionErrorResponse.
    @RequestPOJO(TableMoneyTransactionRequest.class)
    void tableMoneyTransaction(@BindToMethod("setAmount") long amount,
                               @BindToMethod("setFreeSpinBonuses") int freeSpinBonuses);

    // gameCode is a String; the registered replies are GetBonusesByContextResponse and
    // GetBonusesByContextErrorResponse.
    @RequestPOJO(GetBonusesByContextRequest.class)
    void getBonusesByContext(@BindToMethod("setGameCode") String gameCode);

    // Has no parameters; the registered replies are FreeSpinsBonusCoinsizeResponse and
    // FreeSpinsBonusCoinsizeErrorResponse.
    @RequestPOJO(FreeSpinsBonusCoinsizeRequest.class)
    void freeSpinsBonusCoinsize();

    // gameMode here is a plain int, not the GameMode type that
    // IAuthenticationService.loginWithToken takes. The registered reply is ItalyGameModeResponse.
    @RequestPOJO(ItalyFunBonusGameModeRequest.class)
    void italyFunBonusGameMode(@BindToMethod("setGameMode") int gameMode);

    // The registered replies are UpdateNicknameResponse and UpdateNicknameErrorResponse.
    @RequestPOJO(UpdateNicknameRequest.class)
    void updateNickname(@BindToMethod("setNickname") String nickname);
}
