/*
 * Keeps the current trimmed query and at most one live subscription, either to the search history
 * or to the filtered games, and delivers the answers to the view on the main thread. Each resume
 * runs the query again and each pause drops the subscription, so no answer reaches a paused view.
 * A changed query cancels the previous request before starting a new one.
 */
package com.bralevo.unified.inappsearch;

import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.search.Search;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.utils.Logger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Runs the query against the lobby games on every change; an empty query shows the search
 * history. Games opened from the results go into the history.
 */
class SearchPresenter extends BasePresenterWithGameItem<SearchContract.View, SearchContract.Navigator>
        implements SearchContract.Presenter {

    private static final String LOG_TAG = "SearchPresenter";

    private final Search search;
    private String query;
    private Subscription subscription;

    SearchPresenter(SearchContract.View view, SearchContract.Navigator navigator, MiddleLayer middleLayer, String query) {
        super(view, navigator, middleLayer, "Search");
        this.search = middleLayer.getGameLayer().getSearch();
        // Null becomes empty, so a screen opened without a query starts on the history.
        this.query = query != null ? query : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        runQuery();
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribe();
    }

    @Override
    public void onQueryChanged(String newQuery) {
        // After trimming, " cats " following "cats" starts no new search, and text made only of
        // spaces counts as empty and shows the history.
        String trimmed = newQuery != null ? newQuery.trim() : "";
        if (!trimmed.equals(query)) {
            query = trimmed;
            runQuery();
        }
    }

    private void runQuery() {
        // Cancelling first keeps an older request that finishes late from overwriting the view.
        unsubscribe();
        // The query is captured, so each result list is shown with the query it was made for.
        final String current = query;
        if (TextUtils.isEmpty(current)) {
            subscription = search.getSearchHistory()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(view::showHistory, throwable -> Logger.e(LOG_TAG, "History failed: " + throwable.getMessage()));
        } else {
            subscription = search.filterGames(current)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(games -> view.showResults(current, games),
                            throwable -> Logger.e(LOG_TAG, "Search failed: " + throwable.getMessage()));
        }
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    @Override
    public void gameItemClicked(LobbyGameInfo gameInfo, IGameItemView gameItemView) {
        // The game is saved to the history before the base class handles the click.
        search.saveToSearchHistory(gameInfo);
        super.gameItemClicked(gameInfo, gameItemView);
    }
}
