/*
 * Supplies the in-game lobby's categories and games, leaving the game being played out of every
 * list shown. onInit takes categories from the middle layer's InGameLobby and shows the first
 * category's games. Later tab clicks fetch games through the game layer instead. Tile clicks run
 * the base class handling plus an extra analytics event, and close goes to the navigator.
 */
package com.bralevo.unified.ingamelobby;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.ingamelobby.InGameLobby;
import com.bralevo.middle.model.Category;
import com.bralevo.nativeclient.analytics.GameAnalytics;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

import java.util.ArrayList;
import java.util.List;

public class InGameLobbyPresenter extends BasePresenterWithGameItem<InGameLobbyContract.View, InGameLobbyContract.Navigator> implements InGameLobbyContract.Presenter{

	private final InGameLobby inGameLobby;
	private final String currentGameId;

	public InGameLobbyPresenter(InGameLobbyContract.View view, InGameLobbyContract.Navigator navigator,
								MiddleLayer middleLayer, String currentGameId) {
		super(view,navigator,middleLayer,"In Game Lobby");
		inGameLobby = middleLayer.getInGameLobby();
		this.currentGameId = currentGameId;
	}

	@Override
	public void onInit() {
		List<Category> categories = inGameLobby.getCategories();
		// A null or empty category list shows nothing, not even tabs.
		if (categories != null && !categories.isEmpty()) {
			view.showCategories(categories);
			view.showCategoryGames(filterGames(inGameLobby.gamesForCategory(categories.get(0))));
		}
	}


	@Override
	public void categoryClicked(Category category) {
		GameAnalytics.get().getTracker().sendEvent(Events.just("in_game_lobby_game_click").withPlaceholder("{gameCategory}", category.getName()));//NON-NLS
		view.showCategoryGames(filterGames(middleLayer.getGameLayer().getLobbyGames(category)));
	}

	@Override
	public void closeLicked() {
		navigator.closeCurrentScreen();
	}

	/**
	 * Needs a non-null currentGameId and games list. Returns a new list and leaves the input
	 * untouched. The match ignores case, so current id "Slot1" also removes a game with id
	 * "slot1".
	 */
	private List<LobbyGameInfo> filterGames(List<LobbyGameInfo> games){
		ArrayList<LobbyGameInfo> result = new ArrayList<>();
		for (LobbyGameInfo lobbyGame : games){
			if (!currentGameId.equalsIgnoreCase(lobbyGame.getId())){
				result.add(lobbyGame);
			}
		}
		return result;
	}

	/**
	 * The base class handles the click first, and then the start event is logged with the clicked
	 * game's id.
	 */
	@Override
	public void gameItemClicked(LobbyGameInfo gameInfo) {
		super.gameItemClicked(gameInfo);
		middleLayer.getAnalytics().sendEvent(Events.just("game_start_from_in_game_lobby").withPlaceholder("{gameId}",gameInfo.getId()));//NON-NLS
	}

	@Override
	public void gameItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItem) {
		super.gameItemClicked(gameInfo, gameItem);
		middleLayer.getAnalytics().sendEvent(Events.just("game_start_from_in_game_lobby").withPlaceholder("{gameId}",gameInfo.getId()));//NON-NLS
	}
}
