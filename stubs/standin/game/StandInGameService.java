package standin.game;

import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;

/**
 * Stand-in for a native game module (not part of the app): the gateway call of the stand-in game,
 * a bet of one round (or a free round of a free spins bonus), answered by StandInBetResponse, and the player's bonuses, answered by
 * StandInBonusesResponse.
 */
@ResolverTypes(messages = {
        StandInBetRequest.class,
        StandInBetResponse.class,
        StandInBonusesRequest.class,
        StandInBonusesResponse.class
})
public interface StandInGameService extends IService {

    @RequestPOJO(StandInBetRequest.class)
    void bet(@BindToMethod("setGameCode") String gameCode,
             @BindToMethod("setBetCents") long betCents,
             @BindToMethod("setFreeSpin") boolean freeSpin);

    @RequestPOJO(StandInBonusesRequest.class)
    void bonuses(@BindToMethod("setGameCode") String gameCode);
}
