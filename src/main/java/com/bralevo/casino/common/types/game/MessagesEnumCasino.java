/*
 * Assigns each casino gateway message a fixed numeric id, kept in a final field that the
 * constructor sets and getId reads back. Ids do not follow declaration order: ordinal() counts
 * from 0, while the first constant, CasinoChangeBetRequest, has id 47001. So getId() and ordinal()
 * differ for every constant. Many constant names are message class names with a Casino prefix, for
 * example CasinoGetURLsRequest and GetURLsRequest.
 */
package com.bralevo.casino.common.types.game;

/**
 * Ids of the casino gateway messages. Ids are unique across this enum and MessagesEnum.
 */
public enum MessagesEnumCasino {
    /**
     * The first sixty constants run without gaps from 47001 to 47060, so each has id 47000 plus
     * its position; CasinoErrorNotification, the sixtieth, gets 47060.
     */
    CasinoChangeBetRequest(47001),
    CasinoChangeBetResponse(47002),
    CasinoSetSessionLimitsRequest(47003),
    CasinoMarvelOtherWinNotification(47004),
    CasinoMarvelOtherWinError(47005),
    CasinoRouletteClearBetsErrorResponse(47006),
    CasinoRouletteRebetErrorResponse(47007),
    CasinoRouletteRemoveCoinResponse(47008),
    CasinoPlayerGameSuitInfoRequest(47009),
    CasinoPlayerGameSuitInfoResponse(47010),
    CasinoPlayerGameSuitInfoErrorResponse(47011),
    CasinoGameSuitePendingFeaturesRequest(47012),
    CasinoGameSuitePendingFeaturesResponse(47013),
    CasinoGameSuitePendingFeaturesErrorResponse(47014),
    CasinoDialogSubmitRequest(47015),
    CasinoDialogSubmitFailureRequest(47016),
    CasinoCooldownTimerNotification(47017),
    CasinoServerTimeRequest(47018),
    CasinoServerTimeResponse(47019),
    CasinoUpdateNicknameRequest(47020),
    CasinoUpdateNicknameResponse(47021),
    CasinoUpdateNicknameErrorResponse(47022),
    CasinoAcceptDialogRequest(47023),
    CasinoAcceptDialogNotification(47024),
    CasinoBonusDetailRequest(47025),
    CasinoBonusDetailResponse(47026),
    CasinoBrokenGamesListRequest(47027),
    CasinoBrokenGamesListResponse(47028),
    CasinoAlertNotification(47029),
    CasinoDialogMessageResponse(47030),
    CasinoDialogMessageErrorResponse(47031),
    CasinoExtendedGameAdvisorRequest(47032),
    CasinoExtendedGameAdvisorResponse(47033),
    CasinoFreeSpinsBonusCoinsizeRequest(47034),
    CasinoFreeSpinsBonusCoinsizeResponse(47035),
    CasinoFreeSpinsBonusCoinsizeErrorResponse(47036),
    CasinoGameLimitsResponse(47037),
    CasinoGetBonusesByContextRequest(47038),
    CasinoGetBonusesByContextResponse(47039),
    CasinoGetBonusesByContextErrorResponse(47040),
    CasinoGetURLsRequest(47041),
    CasinoGetURLsResponse(47042),
    CasinoGetURLsErrorResponse(47043),
    CasinoItalyFunBonusGameModeRequest(47044),
    CasinoItalyGameModeResponse(47045),
    CasinoItalyFunBonusGameListNotification(47046),
    CasinoSubscribeJackpotUpdatesRequest(47047),
    CasinoJackpotUpdatesNotification(47048),
    CasinoJackpotUpdatesRedesignNotification(47049),
    CasinoKillGameWindowSessionRequest(47050),
    CasinoRegulatorLoginResponse(47051),
    CasinoResponsibleGamingSessionTimeExtendRequest(47052),
    CasinoTableBalanceResponse(47053),
    CasinoTableMoneyTransactionRequest(47054),
    CasinoTableMoneyTransactionResponse(47055),
    CasinoTableMoneyTransactionErrorResponse(47056),
    CasinoUKRealityCheckResponsibleGamingRequest(47057),
    CasinoUKRealityCheckResponsibleGamingResponse(47058),
    CasinoUKRealityCheckResponsibleGamingErrorResponse(47059),
    CasinoErrorNotification(47060),
    /**
     * The run breaks here: the sixty-first constant gets 47867, not 47061, so from this point on a
     * position cannot be turned into an id.
     */
    CasinoPlayerDialogNotification(47867),
    CasinoPlayerToasterDialogNotification(47868),
    /**
     * The last three ids again run consecutively, from 48300 to 48302.
     */
    CasinoWaitingMessagesRequest(48300),
    CasinoWaitingMessagesResponse(48301),
    CasinoWaitingMessagesErrorResponse(48302);

    /**
     * Set once per constant by the constructor and never changed afterwards.
     */
    private final int id;

    MessagesEnumCasino(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
