package com.bralevo.nativeclient.context.helper;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.messages.api.ITypeResolver;

/**
 * The features of one core version that CoreHelper forwards to.
 */
public interface ICoreHelperDelegate {

	void mute(boolean mute);

	void reinitNetworkManager(INetworkManager networkManager, ITypeResolver typeResolver);

	String getGameId();

	void setParams(String initString);

	void resume();

	String getWindowId();
}
