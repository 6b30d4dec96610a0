package standin;

import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;
import com.bralevo.casino.gateway.game.messages.common.ErrorNotification;

import java.util.Arrays;

/**
 * Stand-in server for tests (not part of the app): a game server error sent to a player's
 * connections, as the gateway sends one when a game round or session fails (e.g. 105, or 710 when
 * the session time is up). The params are the flat key/value list the client reads.
 */
public final class GameErrors {

    private GameErrors() {
    }

    /**
     * Gives the number of connections reached.
     */
    public static int push(StandInServer server, String username, long errorCode, boolean fatal, String... params) {
        return push(server.ogw(), server.state(), username, errorCode, fatal, params);
    }

    static int push(OgwServer ogw, StandInState state, String username, long errorCode, boolean fatal, String... params) {
        ErrorNotification notification = StandInServer.fill(new ErrorNotification(), "isFatal", fatal);
        notification.setData(StandInServer.make(ErrorNotificationInfo.class, "errorCode", errorCode,
                "errorParams", Arrays.asList(params)));
        state.record("error " + errorCode + " to " + username);
        return ogw.push(username, notification);
    }
}
