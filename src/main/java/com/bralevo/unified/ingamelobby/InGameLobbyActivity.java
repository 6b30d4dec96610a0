/*
 * Hosts the in-game lobby over a running game and reports back which game the user picked. It sets
 * a cancelled result first, places InGameLobbyFragment in the content container on first creation,
 * and serves as the navigator for that fragment's presenter. Picking a game finishes with
 * RESULT_OK and the extras "gameID" and "realMode". Opening game details goes through a result
 * request, and an OK result from it is passed on to the caller unchanged. Close and main-screen
 * actions just finish the activity, while login, registration, menu, search, deposit and promotion
 * requests do nothing here.
 */
package com.bralevo.unified.ingamelobby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;

import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.nativeclient.analytics.GameAnalytics;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.gamedetails.GameDetailsActivity;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

import java.util.Map;

public class InGameLobbyActivity extends BaseActivity implements InGameLobbyContract.Navigator {

	/**
	 * Tells onActivityResult that a result came from the game details screen, so it can forward it
	 * instead of handing it to the base class.
	 */
	private static final int REQUEST_CODE_GAME_DETAILS = 1000;

	public static final String CURRENT_GAME_ID = "currentGameId";
	public static final String TAG_IN_GAME_LOBBY = "InGameLobby";

	/**
	 * The result this activity sets reaches the launcher only if the intent is started with
	 * startActivityForResult.
	 */
	public static Intent inGameLobbyIntent(Context context, String currentGameId) {
		final Intent lobbyIntent = new Intent(context, InGameLobbyActivity.class);//NON-NLS
		lobbyIntent.putExtra(CURRENT_GAME_ID, currentGameId);
		return lobbyIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When validation is needed, none of the setup runs: no layout, no default result and no
		// fragment.
		if (!middleLayer.needValidation()) {
			// Backing out without a choice therefore reports RESULT_CANCELED with an empty intent,
			// and finishWithNewGame later overrides this.
			final Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
			setContentView(R.layout.activity_ingame_lobby);

			final String currentGameId = getIntent().getStringExtra(CURRENT_GAME_ID);
			// After recreation the fragment manager restores the fragment under TAG_IN_GAME_LOBBY,
			// so it is added only on first creation to avoid replacing the restored one.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,
						InGameLobbyFragment.newInstance(currentGameId), TAG_IN_GAME_LOBBY).commit();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_GAME_DETAILS: {
				// A cancelled result or null data keeps the lobby open. An OK result is forwarded
				// as is, so the details screen's extras become this activity's result.
				if (resultCode == RESULT_OK && data != null) {
					setResult(resultCode, data);
					supportFinishAfterTransition();
				}
				break;
			}
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	@IdRes
	public int getFragmentContainerId() {
		return R.id.content_layout;
	}

	@Override
	@IdRes
	protected int getPopupFragmentContainerId() {
		return R.id.popup_content_layout;
	}

	//region InGameLobbyContract.Navigator
	@Override
	public void showLogin() {

	}

	@Override
	public void showStandardLogin(AfterLoginAction afterLoginAction) {

	}

	@Override
	public void showRegistration(GameInfo gameInfo) {

	}

	@Override
	public void showMenu() {

	}

	@Override
	public void showSearch() {

	}

	@Override
	public void navigateToForceUpdateScreen() {
		super.startForceUpdateScreen();
	}

	@Override
	public void launchApp(boolean checkMaintenancePage) {

	}


	@Override
	public void showSearch(String searchText) {
	}

	@Override
	public void showDeposit() {

	}

	/**
	 * Here the main screen is whatever launched the lobby, so this finishes and leaves the default
	 * cancelled result in place.
	 */
	@Override
	public void goToMainScreen() {
		navigateToMainScreen();
	}

	@Override
	public void navigateToMainScreen() {
		supportFinishAfterTransition();
	}

	@Override
	public void showSuccessfulRegistrationMessage() {

	}

	@Override
	public void showAutoLogin(String username, String password, String temptoken, String externalToken, Bundle extra) {

	}

	@Override
	public void openExternalApp(String link) {

	}

	@Override
	public void handlePromotionClick(PromotionItem promotion) {

	}

	/**
	 * Runs in real mode. The analytics placeholder holds the id of the game the lobby was opened
	 * from, not the game that was picked.
	 */
	@Override
	public void runGame(LaunchGameParams params) {
		GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_lobby_game_click").withPlaceholder("{gameId}", getIntent().getStringExtra(CURRENT_GAME_ID)));//NON-NLS
		finishWithNewGame(params.gameId(), true);
	}

	@Override
	public void runGameForDemo(GameInfo gameInfo, Bundle options, Map<String, String> analyticsParams) {
		GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_lobby_game_click").withPlaceholder("{gameId}", getIntent().getStringExtra(CURRENT_GAME_ID)));//NON-NLS
		finishWithNewGame(gameInfo.getId(), false);
	}
	//endregion

	@Override
	public void showGameDetails(LobbyGameInfo gameInfo, IGameItemView gameItem) {
		GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_lobby_game_click").withPlaceholder("{gameId}", getIntent().getStringExtra(CURRENT_GAME_ID)));//NON-NLS
		final Intent intent = GameDetailsActivity.createStartingIntent(this, gameInfo);
		startActivityForResult(intent, REQUEST_CODE_GAME_DETAILS);
	}

	/**
	 * Finishes with the cancelled result still set, then logs the close event for the current
	 * game.
	 */
	@Override
	public void closeCurrentScreen() {
		supportFinishAfterTransition();
		GameAnalytics.get().getTracker().sendEvent(Events.just("close_right_menu").withPlaceholder("{gameId}", getIntent().getStringExtra(CURRENT_GAME_ID)));//NON-NLS
	}

	@Override
	public void enqueueClosingCurrentScreen() {
		supportFinishAfterTransition();
	}

	/**
	 * For example, runGameForDemo for a game with id "abc" sets gameID "abc", realMode false and
	 * RESULT_OK before the activity finishes.
	 */
	private void finishWithNewGame(String gameId, boolean isRealMode) {
		final Intent resultIntent = new Intent();
		resultIntent.putExtra("gameID", gameId);
		resultIntent.putExtra("realMode", isRealMode);
		setResult(RESULT_OK, resultIntent);
		supportFinishAfterTransition();
	}
}
