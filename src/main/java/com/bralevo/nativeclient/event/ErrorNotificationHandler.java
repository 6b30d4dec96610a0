package com.bralevo.nativeclient.event;

import com.bralevo.casino.common.types.game.notification.ErrorNotificationInfo;

/**
 * Called for every error notification the game server sends.
 */
public interface ErrorNotificationHandler {

	void onError(ErrorNotificationInfo errorNotificationInfo, boolean isFatal);
}
