/*
 * Sets up and runs a Core 2.0 game inside a Core2GameFragment, choosing the commons 4.0 or 3.2
 * core version from the game info. preInitCore fills the static Project arguments the core reads,
 * and getGame installs the lobby's network manager, a message serializer and platform messengers
 * into both the common and common4 static contexts before asking coreInterface to create the Game.
 * Requests passing through the network manager get the user's session id as window id, and network
 * callbacks are queued onto the fragment's game view. Configuration changes resize the game view
 * once a device handler and display exist.
 */
package com.bralevo.gameplatform.fragments.helpers;

import android.content.res.Configuration;

import com.bralevo.casino.gateway.game.messages.AbstractGameRequest;
import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.fragments.Core2GameFragment;
import com.bralevo.nativeclient.context.helper.CoreVersion;
import com.bralevo.nativeclient.game.IGameCore;
import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.context.Network;
import com.bralevo.ngm.games.common.core.platform.PlatformMessenger;
import com.bralevo.ngm.games.common4.java.net.MessageSerializer;
import com.bralevo.ngm.uicore.platform.GameClient;
import com.bralevo.ngm.uicore.platform.device.DeviceHandler;
import com.bralevo.ngm.uicore.platform.device.Display;
import com.bralevo.ngm.uicore.project.Device;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import playn.core.Game;
import playn.core.PlayN;

public class CoreTwoFragmentHelper extends AbstractGameFragmentHelper {

	private static final String TAG = CoreTwoFragmentHelper.class.getSimpleName();

	IGameCore coreInterface;
	private String brandName;
	
	public CoreTwoFragmentHelper(Core2GameFragment fragment, PlatformGameInfo gameInfo, String brandName) {
		// The core version is fixed at construction: isCore2Common40() true gives
		// CORE20_COMMONS40, otherwise CORE20_COMMONS32.
		super(fragment, gameInfo.isCore2Common40() ? CoreVersion.CORE20_COMMONS40 : CoreVersion.CORE20_COMMONS32);
		this.brandName = brandName;
	}

	@Override
	public NCNetworkManager getNetworkManager() {
		return lobby.getNetworkManager();
	}
	
	@Override
	protected void shutdown() {
		Logger.d(TAG, "shutdown");
		fragment.shutdown();
	}
	
	@Override
	protected void initCoreInterface(Class className) {
        try {
            // Reflective creation needs an accessible no-argument constructor; on either exception
            // the error is only logged and coreInterface keeps its previous value, which is null
            // on a first call.
            coreInterface = (IGameCore) className.newInstance();
        } catch (InstantiationException e) {
            Logger.e(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
        }
    }
	
	@Override
	protected boolean contextNotRegistered() {
		// Core 2.0
		return false;
	}
	
	@Override
	protected void clearPlayNShaders() {
        // Core 2.0
		// Clear the programs of the PlayN shaders, if present.
		if (PlayN.graphics().ctx().quadShader(null) != null) {
			PlayN.graphics().ctx().quadShader(null).clearProgram();
		}
		if (PlayN.graphics().ctx().trisShader(null) != null) {
			PlayN.graphics().ctx().trisShader(null).clearProgram();
		}
    }
	
	@Override
	protected void dispose() {
		//Core 2.0
		//TODO - try to remove this
		// Reset the static "handler" field of Device
		AndroidUtils.changePrivateStaticFinalField(Device.class, "handler", null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The resize runs after the superclass has handled the new configuration.
		requestWindowResize();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void preInitCore() {
		super.preInitCore();
		// set up mandatory arguments
		Project.setArgument("real", lobby.getGameLaunchMode() == GameLaunchMode.REAL_MODE ? "1" : "0");
		Project.setArgument("username", lobby.getUserName());
		Project.setArgument("sidebets", "1");

		// add branding as argument too
		Project.setArgument("brand" , this.brandName);
		// add user language as project argument
		Project.setArgument("language", lang);
	}
	
	/**
	 * Gets game.
	 * 
	 * @param coreInterface
	 *            The core interface.
	 * @param isDebugEnabled
	 *            The debug enabled check.
	 * @return The game.
	 */
	public Game getGame(IGameCore coreInterface, boolean isDebugEnabled) {
		NCNetworkManager networkManager = NCGamePlatform.get().getLobby().getNetworkManager();
		// Each outgoing AbstractGameRequest gets the session id as its window id, taken from the
		// common GameContext user first and the common4 user only when the first is null; with no
		// user in either, the request is left unchanged.
		networkManager.setRequestInterceptor(new NCNetworkManager.RequestInterceptor() {
			@Override
			public void interceptRequest(RequestMessage requestMessage) {
				if (requestMessage instanceof AbstractGameRequest) {

					String windowId = null;
					if (GameContext.user() != null) {
						windowId = GameContext.user().getLoginData().getSessionId();
					} else if (com.bralevo.ngm.games.common4.core.context.GameContext.user() != null) {
						windowId = com.bralevo.ngm.games.common4.core.context.GameContext.user().getLoginData().getSessionId();
					}
					
					if (windowId != null) {
						((AbstractGameRequest) requestMessage).setWindowId(windowId);
					} 
				}
			}
		});
		// Network callbacks are queued on the fragment's game view instead of running on the
		// thread that produced them.
		networkManager.setGameThreadExecutor(new NCNetworkManager.GameThreadExecutor() {
			@Override
			public void onNetworkEvent(Runnable r) {
				fragment.gameView().queueEvent(r);
			}
		});

		// Both context packages share the same manager, and common4 also needs a serializer built
		// from the connector's resolver.
		Network.setManager(networkManager);
		com.bralevo.ngm.games.common4.core.context.Network.setManager(networkManager);
		com.bralevo.ngm.games.common4.core.context.Network.setMessageSerializer(new MessageSerializer(networkManager.getConnector().getResolver()));
		// The common messenger wraps only remoteMessenger, while the common4 messenger wraps both
		// messenger and remoteMessenger.
		GameContext.setPlatformMessenger(new PlatformMessenger(remoteMessenger));
		com.bralevo.ngm.games.common4.core.context.GameContext.setPlatformMessenger(new com.bralevo.ngm.games.common4.core.platform.PlatformMessenger(messenger, remoteMessenger));
		
		return isDebugEnabled ? 
				coreInterface.createGame((GameClient)fragment, messenger, remoteMessenger, networkManager) : 
				coreInterface.createGame((GameClient)fragment, messenger, remoteMessenger, networkManager);
	}	
	
	/**
	 * Does nothing until Device has a handler and that handler has a display, so early
	 * configuration changes skip the resize.
	 */
	private void requestWindowResize() {
		DeviceHandler handler = Device.getHandler();
		if (handler != null) {
			Display display = handler.getDisplay();
			if (display != null) {
				setGameViewSize();
			}
		}
	}
}
