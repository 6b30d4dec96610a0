/*
 * Drives the game advisor screen for one game. On start it either reuses a model restored from the
 * saved Bundle or requests advisor data, builds a GameAdvisorModel off the main thread and then
 * sets up the view. The tab and sub-tab callbacks change selection flags and the active sub-item
 * on the model's items, then ask the view to refresh, so they need the model to be loaded first.
 * The temporary-hide choice is stored in Settings and applied again on every resume.
 */
package com.bralevo.unified.gameadvisor;

import android.os.Bundle;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.gameadvisor.GameAdvisorManager;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.gameadvisor.GameAdvisorData;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GameAdvisorPresenter extends GameAdvisorContract.Presenter {

	/**
	 * Bundle key for the whole model, so a recreated screen restores it instead of loading again.
	 */
	private static final String KEY_MODEL = "model";

	private final LobbyRepository lobbyRepository;
	private final Settings settings;
	private final GameAdvisorManager gameAdvisorManager;

	private final String gameId;

	private Subscription dataSubscription;

	/**
	 * Null until data arrives or is restored. Every tab callback dereferences it.
	 */
	private GameAdvisorModel model;

	public GameAdvisorPresenter(GameAdvisorContract.View view, GameAdvisorContract.Navigator navigator,
								MiddleLayer middleLayer, String gameId, Bundle savedState) {
		super(view, navigator, middleLayer);

		lobbyRepository = middleLayer.getLobbyRepository();
		settings = middleLayer.getSettings();
		gameAdvisorManager = middleLayer.getGameAdvisorManager();

		this.gameId = gameId;

		// restore view state
		if (savedState != null) {
			model = savedState.getParcelable(KEY_MODEL);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		view.checkHideTemporarily(settings.isGameAdvisorTemporaryHidden());
	}

	@Override
	public void onStart() {
		super.onStart();

		// A load starts only when nothing was restored. If onStop cancels the load before it
		// finishes, model stays null and the next onStart requests the data again.
		if (model == null) {
			dataSubscription = gameAdvisorManager.getGameAdvisorData(gameId, true)
					.observeOn(Schedulers.computation())
					.map(new Func1<GameAdvisorData, GameAdvisorModel>() {
						@Override
						public GameAdvisorModel call(GameAdvisorData data) {
							// Runs on the computation scheduler, so building the model from lobby
							// data stays off the main thread. The result is handed back on the
							// main thread before the view is touched.
							return GameAdvisorModel.create(lobbyRepository, gameId, data);
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<GameAdvisorModel>() {
						@Override
						public void call(GameAdvisorModel gameAdvisorModel) {
							model = gameAdvisorModel;
							initializeView();
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							// Only a non-null throwable shows a message, and the model stays null.
							if (throwable != null) {
								view.showError(throwable.getMessage());
							}
						}
					});
		} else {
			initializeView();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (dataSubscription != null && !dataSubscription.isUnsubscribed()) {
			dataSubscription.unsubscribe();
		}
	}

	@Override
	void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(KEY_MODEL, model);
	}

	@Override
	void onClose() {
		navigator.closeCurrentScreen();
	}

	@Override
	void onHideTemporarily(boolean hide) {
		settings.setGameAdvisorTemporaryHidden(hide);
	}

	@Override
	void onSubTabClicked(GameAdvisorModel.TabsItem tabsItem, GameAdvisorModel.Item subItem) {
		// Setting the active sub-item is what changes the page, because the pager adapter builds
		// that sub-item's view in place of the sub-tab list. The sub-item's own selected flag is
		// not changed here.
		tabsItem.setSelected(true);
		tabsItem.setActiveSubItem(subItem);

		view.refreshContent(model.getRootItemList());
	}

	@Override
	void onTabReselected(int position) {
		GameAdvisorModel.Item item = model.getRootItemList().get(position);

		// change nothing for not composite views
		if (item.getItemType() == 1) {
			GameAdvisorModel.TabsItem tabsItem = (GameAdvisorModel.TabsItem) item;
			GameAdvisorModel.Item activeSubItem = tabsItem.getActiveSubItem();

			if (activeSubItem != null) {
				tabsItem.setActiveSubItem(null);
				activeSubItem.setSelected(true);
			} else {
				for (GameAdvisorModel.Item subItem : tabsItem.getSubItemList()) {
					if (subItem.isSelected()) {
						tabsItem.setActiveSubItem(subItem);
					}
				}
			}

			view.refreshContent(model.getRootItemList());
		}
	}

	@Override
	void onTabSelected(int position) {
		// Afterwards only the item at position is selected. Position must be a valid index, or get
		// throws.
		List<GameAdvisorModel.Item> rootItemList = model.getRootItemList();

		// unselect all tabs first
		for (GameAdvisorModel.Item item : rootItemList) {
			item.setSelected(false);
		}

		// select the tab at the given position
		GameAdvisorModel.Item item = rootItemList.get(position);
		item.setSelected(true);

		view.setCurrentContentItem(position);
	}

	@Override
	void onTabUnselected(int position) { }

	/**
	 * Called after a fresh load and also straight away for a restored model, so it depends only on
	 * the model.
	 */
	private void initializeView() {
		view.hideTabsLayout(true);
		view.setupTabs(model.getSimilarGamesItem());
	}

	@Override
	public void gameItemClicked(LobbyGameInfo gameInfo) {
		super.gameItemClicked(gameInfo);
		middleLayer.getAnalytics().sendEvent(Events.just("game_start_game_advisor")
				.withPlaceholder("{gameId}", gameInfo.getId()));
	}

	@Override
	public void gameItemClicked(LobbyGameInfo gameInfo, IGameItemView view) {
		super.gameItemClicked(gameInfo, view);
		middleLayer.getAnalytics().sendEvent(Events.just("game_start_game_advisor")
				.withPlaceholder("{gameId}", gameInfo.getId()));
	}
}
