/*
 * Declares four platform calls in the same annotated form as the lobby service: @RequestPOJO names
 * the request class, and @BindToMethod names the setter for each argument.
 * PlayerDialogNotification, PlayerToasterDialogNotification and ErrorNotification are listed in
 * @ResolverTypes, but no method requests them, so they only arrive unasked. The simple name
 * matches the lobby IGameService, so code that uses both must fully qualify one.
 */
package com.bralevo.casino.client.game.proxy.api.platform;

import com.bralevo.casino.gateway.game.messages.common.DialogSubmitFailureRequest;
import com.bralevo.casino.gateway.game.messages.common.DialogSubmitRequest;
import com.bralevo.casino.gateway.game.messages.common.ErrorNotification;
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesErrorResponse;
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesRequest;
import com.bralevo.casino.gateway.game.messages.common.GameSuitePendingFeaturesResponse;
import com.bralevo.casino.gateway.game.messages.common.PlayerDialogNotification;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoErrorResponse;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoRequest;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoResponse;
import com.bralevo.casino.gateway.game.messages.common.PlayerToasterDialogNotification;
import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;

/**
 * Game suite and player message calls of the casino platform.
 */
@ResolverTypes(messages = {
        PlayerGameSuitInfoRequest.class,
        PlayerGameSuitInfoResponse.class,
        PlayerGameSuitInfoErrorResponse.class,

        GameSuitePendingFeaturesRequest.class,
        GameSuitePendingFeaturesResponse.class,
        GameSuitePendingFeaturesErrorResponse.class,

        PlayerDialogNotification.class,
        PlayerToasterDialogNotification.class,
        DialogSubmitRequest.class,
        DialogSubmitFailureRequest.class,

        ErrorNotification.class
})
public interface IGameService extends IService {

    // Has no parameters; the registered replies are PlayerGameSuitInfoResponse and
    // PlayerGameSuitInfoErrorResponse.
    @RequestPOJO(PlayerGameSuitInfoRequest.class)
    void playerGameSuitInfo();

    // Has no parameters; the registered replies are GameSuitePendingFeaturesResponse and
    // GameSuitePendingFeaturesErrorResponse.
    @RequestPOJO(GameSuitePendingFeaturesRequest.class)
    void gameSuitePendingFeatures();

    // The player's answer to a player dialog, as JSON.
    @RequestPOJO(DialogSubmitRequest.class)
    void dialogSubmit(@BindToMethod("setDialogSubmitJson") String dialogSubmitJson);

    // Tells the server a player dialog could not be shown, as JSON.
    @RequestPOJO(DialogSubmitFailureRequest.class)
    void dialogSubmitFailure(@BindToMethod("setDialogSubmitFailureJson") String dialogSubmitFailureJson);
}
