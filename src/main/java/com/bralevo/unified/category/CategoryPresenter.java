/*
 * Drives the category screen: it holds the category id and the last game list shown, and refreshes
 * the view from user-state changes. The subscription exists only between onResume and onPause. On
 * the first emission, and whenever the logged-in flag changes, it reloads the category from the
 * game layer, pushes the games only if they differ or it is the first load, then sets the title
 * and toggles the search controls. A category that no longer exists closes the screen.
 */
package com.bralevo.unified.category;

import android.support.annotation.NonNull;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import java.util.List;

import rx.Subscription;

public class CategoryPresenter extends BasePresenterWithGameItem<CategoryContract.View, CategoryContract.Navigator> implements CategoryContract.Presenter {

    private static final String LOG_TAG = "CategoryPresenter";

    private final String categoryId;
    private final UserService userService;
    /**
     * Last user state acted on; null means nothing has arrived yet, which marks the first load. It
     * is not cleared in onPause, so after a resume the screen refreshes only if the login flag
     * changed in the meantime.
     */
    private UserState mUserState = null;
    private List<LobbyGameInfo> games;
    private Subscription userStateSubscription;

    public CategoryPresenter(@NonNull CategoryContract.View view, @NonNull CategoryContract.Navigator navigator, @NonNull MiddleLayer middleLayer, String categoryId, List<LobbyGameInfo> games) {
        super(view, navigator, middleLayer, "Game Category");
        this.categoryId = categoryId;
        this.games = games;
        userService = middleLayer.getUserService();
    }

    @Override
    public void onResume() {
        super.onResume();
        userStateSubscription = RxBridge.create(userService.getUserStateObservable())
                .subscribe(userState -> {
                    // Changes to fields other than isLoggedIn are ignored; for example, logged-out
                    // to logged-in triggers a refresh, while two logged-in states in a row do not.
                    if (mUserState == null || mUserState.isLoggedIn != userState.isLoggedIn) {
                        updateCategoryContent(mUserState == null);
                        handleUserStateChange();
                        // Assigned only after the update, so updateCategoryContent still sees null
                        // on the first emission.
                        mUserState = userState;
                    }
                }, throwable -> Logger.e(LOG_TAG, "Something went wrong while observing user state: " + throwable.getMessage()));
    }

    private void updateCategoryContent(boolean isFirstLaunch) {
        Category category = middleLayer.getGameLayer().getCategory(categoryId);
        if (category == null) {
            navigator.enqueueClosingCurrentScreen();
        } else {
            List<LobbyGameInfo> games = getGames(category);
            // Skipping unchanged lists avoids rebuilding the grid sections and restoring scroll
            // state for no reason.
            if (!Utils.haveSameElements(games, this.games) || isFirstLaunch) {
                view.showGames(games);
                this.games = games;
            }
            view.setHeaderTitle(category.getName());
        }
    }

    private List<LobbyGameInfo> getGames(Category category) {
        return middleLayer.getGameLayer().getLobbyGames(category);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (userStateSubscription != null && !userStateSubscription.isUnsubscribed()) {
            userStateSubscription.unsubscribe();
        }
    }

    @Override
    public void headerClicked() {
        view.scrollContentUp();
    }

    private void handleUserStateChange() {
        // Shows the controls-view search only when the header does not already show one.
        if (view.isSearchShownInHeader()) {
            view.hideSearch();
        } else {
            view.showSearch();
        }
    }

}
