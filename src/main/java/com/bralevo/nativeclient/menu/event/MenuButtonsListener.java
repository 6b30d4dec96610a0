/*
 * Turns menu events posted on a greenrobot EventBus into calls on a callback supplied by the host.
 * Calling register makes the bus deliver each event to the onEvent overload whose parameter type
 * matches, and unregister stops delivery. A null callback is swapped for a do-nothing stub, so
 * handlers never check for null.
 */
package com.bralevo.nativeclient.menu.event;

import android.app.Activity;

import de.greenrobot.event.EventBus;

public abstract class MenuButtonsListener {

	/**
	 * Actions the host screen carries out for the menu. Only some of them are reached from the
	 * event handlers here.
	 */
	public interface MenuButtonsListenerCallback {

		void login();

		void logout();

		boolean sendGameLogoutMessage();

		void showGameAdvisor();

		void showInGameLobby();

		void setSoundEnabled(boolean isEnabled);

		void setLeftHanded(boolean isLeftHanded);

		void setServerTimeEnabled(boolean isEnabled);

		void showBringMoneyDialog();

		void showCashier();

		void showImsUrlPage(String title, String urlId);

		void showExternalUrlPage(String title, String url);

		void openGameHistory();

		void openSubmenu(String parentId);

		void openChat();

		void closeGame();
	}


	/**
	 * Fallback when no callback is given: every method does nothing and sendGameLogoutMessage
	 * returns false.
	 */
	private MenuButtonsListenerCallback stubCallback = new MenuButtonsListenerCallback() {
		@Override
		public boolean sendGameLogoutMessage() {
			return false;
		}

		@Override
		public void showInGameLobby() {
		}

		@Override
		public void setSoundEnabled(boolean isEnabled) {
		}

		@Override
		public void setLeftHanded(boolean isLeftHanded) {

		}

		@Override
		public void setServerTimeEnabled(boolean isEnabled) {

		}

		@Override
		public void showBringMoneyDialog() {

		}

		@Override
		public void showCashier() {

		}

		@Override
		public void showImsUrlPage(String title, String urlId) {

		}

		@Override
		public void showExternalUrlPage(String title, String url) {

		}

		@Override
		public void openGameHistory() {

		}

		@Override
		public void openSubmenu(String parentId) {

		}

		@Override
		public void openChat() {

		}

		@Override
		public void showGameAdvisor() {

		}

		@Override
		public void login() {

		}

		@Override
		public void logout() {

		}

		@Override
		public void closeGame() {

		}
	};

	protected final MenuButtonsListenerCallback callback;
	protected final Activity				context;

	public MenuButtonsListener(final Activity context, final MenuButtonsListenerCallback callback) {
		// Null falls back to the stub, so callback is never null after construction.
		this.callback = callback == null ? stubCallback : callback;
		this.context = context;
	}

	/**
	 * Must be called before any onEvent fires, and should be paired with unregister so the bus
	 * stops holding this listener.
	 */
	public void register(EventBus eventBus) {
		eventBus.register(this);
	}

	public void unregister(EventBus eventBus) {
		eventBus.unregister(this);
	}

	/**
	 * Login goes to the subclass's abstract login rather than to callback.login.
	 */
	public void onEvent(OpenLoginEvent event) {
		login();
	}

	protected abstract void login();

	/**
	 * Returning to the lobby is handled by closing the game.
	 */
	public void onEvent(ReturnToLobbyEvent event) {
		callback.closeGame();
	}

	public void onEvent(BringMoneyEvent event) {
		callback.showBringMoneyDialog();
	}

	public void onEvent(OpenCashierEvent event) {
		callback.showCashier();
	}

	public void onEvent(OpenImsPageWithCallback event){
        callback.showImsUrlPage(event.title, event.urlId);
	}

	public void onEvent(OpenExternalPageEvent event) {
		callback.showExternalUrlPage(event.title, event.url);
	}

	public void onEvent(ShowLogoutEvent event) {
		callback.logout();
	}

	/**
	 * Subclasses provide the bus they use, but nothing in this class calls it.
	 */
	protected abstract EventBus getEventBus();

	public void onEvent(OpenChatEvent event) {
		callback.openChat();
	}
}
