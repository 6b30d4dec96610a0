/*
 * Forwards every ICoreHelper call to a delegate that switchCore chooses. switchCore must run first
 * with a supported version; until then helper is null and each forwarding method throws
 * NullPointerException.
 */
package com.bralevo.nativeclient.context.helper;

import com.bralevo.core.client.api.INetworkManager;
import com.bralevo.core.messages.api.ITypeResolver;

/**
 * Helper to provide compatible features for game engine core
 */
@Deprecated
public class CoreHelper implements ICoreHelper {

	public ICoreHelperDelegate helper;

	@Override
	public void switchCore(CoreVersion versionWrapper) {
		// Both CORE20 versions map to LobbyCore2Delegate. Any other value leaves the current
		// delegate unchanged, whether null or set.
		switch (versionWrapper) {
			case CORE20_COMMONS40:
			case CORE20_COMMONS32:
				helper = new LobbyCore2Delegate();
				break;
			default:
				break;
		}
	}

	@Override
	public void mute(boolean mute) {
		helper.mute(mute);
	}

	@Override
	public void reinitNetworkManager(INetworkManager networkManager, ITypeResolver typeResolver) {
		helper.reinitNetworkManager(networkManager, typeResolver);
	}

	@Override
	public String getGameId() {
		return helper.getGameId();
	}

	@Override
	public void setParams(String initString) {
		helper.setParams(initString);
	}

	@Override
	public void resume() {
		helper.resume();
	}

	@Override
	public String getWindowId() {
		return helper.getWindowId();
	}
}
