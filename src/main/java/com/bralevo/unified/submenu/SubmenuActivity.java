/*
 * Hosts one submenu screen. onCreate first sets up the time status bar and the middle layer, then
 * places a SubmenuFragment built from the intent's parent id and no-deposit flag. The activity is
 * that fragment's navigator. Closing the screen or going to the main screen finishes this
 * activity. Menu items with the OpenUrl action open an external page fragment over the list. Most
 * other navigation requests are empty and do nothing here.
 */
package com.bralevo.unified.submenu;

import android.os.Bundle;

import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.LobbyActionData;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.utils.Utils;
import com.bralevo.unified.view.TimeStatusBarView;

import java.util.Map;

public final class SubmenuActivity extends BaseActivity implements SubmenuContract.Navigator {
    /**
     * Intent extra holding the id of the menu item whose submenu is shown; it is handed unchanged
     * to SubmenuFragment.newInstance.
     */
    public static final String EXTRA_PARENT_ID = "com.bralevo.unified.submenu.PARENT_ID";
    /**
     * Intent extra holding a boolean. When it is absent, false is used, and the value becomes the
     * fragment's no-deposit option.
     */
    public static final String EXTRA_NO_DEPOSIT = "com.bralevo.unified.submenu.NO_DEPOSIT";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu);
        timeStatusBarView = (TimeStatusBarView) findViewById(R.id.time_view);
        middleLayer = ((LobbyApplication) getApplication()).getMiddleLayer();
        // The fragment is created only on a fresh start. After a configuration change the restored
        // fragment is kept rather than replaced by a new one.
        if (savedInstanceState == null) {
            // The true argument is the noSearch option, so the header of this screen never offers
            // search.
            replaceFragment(SubmenuFragment.newInstance(getIntent().getStringExtra(EXTRA_PARENT_ID),
                true, getIntent().getBooleanExtra(EXTRA_NO_DEPOSIT, false)));
        }
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.content_layout;
    }

    @Override
    protected int getPopupFragmentContainerId() {
        return R.id.popup_content_layout;
    }

    @Override
    public void closeCurrentScreen() {
        // This goes through back handling, unlike enqueueClosingCurrentScreen and
        // navigateToMainScreen, which finish the activity directly.
        onBackPressed();
    }

    @Override
    public void enqueueClosingCurrentScreen() {
        supportFinishAfterTransition();
    }

    /**
     * Navigator callbacks whose body is only a comment are no-ops on this screen. Login,
     * registration, search, deposit, game and promotion requests from the submenu are dropped.
     */
    @Override
    public void showLogin() {
        //nothing
    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {
        //nothing
    }

    @Override
    public void showRegistration(GameInfo gameInfo) {
        //nothing
    }

    @Override
    public void showMenu() {
        //nothing
    }

    @Override
    public void showSearch() {
        //nothing
    }

    @Override
    public void navigateToForceUpdateScreen() {
        super.startForceUpdateScreen();
    }

    @Override
    public void launchApp(boolean checkMaintenancePage) {
        //nothing
    }

    @Override
    public void showSearch(String searchText) {
        //nothing
    }

    @Override
    public void showDeposit() {
        //nothing
    }

    /**
     * Finishing the activity is how this screen reaches the main screen; the activity below it in
     * the task is shown again.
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
        //nothing
    }

    @Override
    public void showAutoLogin(final String username, final String password, final String temptoken, final String externalToken, final Bundle extras) {
        //nothing
    }

    @Override
    public void runGame(final LaunchGameParams params) {
        //nothing
    }

    @Override
    public void runGameForDemo(final GameInfo gameInfo, final Bundle options, final Map<String, String> analyticsParams) {
        //nothing
    }

    @Override
    public void showGameDetails(final LobbyGameInfo gameInfo, final IGameItemView view) {
        //nothing
    }

    @Override
    public void openExternalApp(final String packageName) {
        //nothing
    }

    @Override
    public void handlePromotionClick(final PromotionItem promotionItem) {
        //nothing
    }

    /**
     * Only OpenUrl is handled. A null action, any other action, missing action data or a null URL
     * leaves the screen unchanged.
     */
    @Override
    public void handleMenuAction(final MenuItemWrapperStyle item) {
        final Action action = item.getAction();
        if (action != null) {
            switch (action) {

                case OpenUrl:
                    final LobbyActionData actionData = item.getMenuItemWrapperActionData();
                    if (actionData != null) {
                        final String url = actionData.getUrl();
                        if (url != null) {
                            // The item with id "deposit_button" opens its page with the no-deposit
                            // flag set; every other URL item opens with it cleared.
                            final boolean noDeposit = item.getId().equals("deposit_button");
                            final String name = I18N.get(item.getName());
                            // Utils.isUrlId decides whether the string is passed as a URL id or as
                            // a plain URL. The page title is the item's localized name.
                            addFragment(Utils.isUrlId(url) ?
                                ExternalPageFragment.forUrlId(name, url, noDeposit, true) : ExternalPageFragment.forUrl(name, url, noDeposit, true), true);
                        }
                    }
                    break;
            }
        }
    }

}
