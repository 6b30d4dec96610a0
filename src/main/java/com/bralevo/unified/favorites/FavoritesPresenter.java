/*
 * Feeds the favourites screen from the game layer's favourites stream while the screen is resumed.
 * onResume subscribes and onPause unsubscribes, so the two calls must pair. Each emitted list goes
 * to showGames, which picks either the empty placeholder or the grid. Header taps scroll the
 * content back up.
 */
package com.bralevo.unified.favorites;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

class FavoritesPresenter extends BasePresenterWithGameItem<FavoritesContract.View, FavoritesContract.Navigator> implements FavoritesContract.Presenter {

    /**
     * Set in onResume and released in onPause; each resume replaces it with a new subscription.
     */
    private Subscription favoriteGamesSubscription;

    FavoritesPresenter(FavoritesContract.View view, FavoritesContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator, middleLayer, "Favorites");
    }

    @Override
    public void onResume() {
        super.onResume();
        favoriteGamesSubscription = RxBridge.create(middleLayer.getGameLayer().getFavorites())
                .subscribe(new Action1<List<LobbyGameInfo>>() {
            @Override
            public void call(List<LobbyGameInfo> games) {
                showGames(games);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        favoriteGamesSubscription.unsubscribe();
    }

    @Override
    public void headerClicked() {
        view.scrollContentUp();
    }

    @Override
    public void onFavoriteClicked(LobbyGameInfo gameInfo, boolean favorite) {
        super.onFavoriteClicked(gameInfo, favorite);
    }

    private void showGames(List<LobbyGameInfo> items) {
        // An empty list shows the placeholder, and any other list is shown in the grid.
        if (items.size() == 0) {
            view.showNoGamesView();
        } else {
            view.showGames(items);
        }
    }
}
