/*
 * Contract for selecting a game core version, then muting it, reinitialising its networking,
 * passing init parameters, resuming it and reading its ids.
 */
package com.bralevo.nativeclient.context.helper;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.messages.api.ITypeResolver;

public interface ICoreHelper {

	void switchCore(CoreVersion versionWrapper);

	void mute(boolean mute);

	void reinitNetworkManager(INetworkManager networkManager, ITypeResolver typeResolver);

	String getGameId();

	void setParams(String initString);

	void resume();

	String getWindowId();

}
