/*
 * Shows one external web page, whose URL comes from the launching intent's EXTRA_TEXT, inside the
 * login layout with search, deposit button, header and sub-header turned off. launchApp is the
 * only navigation request it acts on: it restarts through the splash screen. All the other
 * navigation overrides have empty bodies, so those requests do nothing here.
 */
package com.bralevo.unified.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;

import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.externalpage.ExternalPageFragment;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.view.TimeStatusBarView;

public class MaintenanceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        timeStatusBarView = (TimeStatusBarView) findViewById(R.id.time_view);

        // Adds the page fragment only on first creation; after recreation the restored fragment is
        // already in the container, and adding it again would put a second copy on top.
        if (savedInstanceState == null) {

            String maintenanceUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);

            // The chained configuration calls are cast back to ExternalPageFragment.Builder so
            // that this builder's build() produces the fragment.
            ExternalPageFragment.Builder maintenanceParams = (ExternalPageFragment.Builder) ExternalPageFragment.builder()
                    .withUrl(maintenanceUrl)
                    .hideSearch()
                    .noDepositButton(true)
                    .noHeader()
                    .noSubHeader();

            replaceFragment(maintenanceParams.build());
        }
    }

    @IdRes
    @Override
    public int getFragmentContainerId() {
        return R.id.content_layout;
    }

    @IdRes
    @Override
    protected int getPopupFragmentContainerId() {
        return R.id.popup_content_layout;
    }

    /**
     * The empty overrides from here down make force-update, close, login, registration, menu,
     * search, deposit and main-screen requests do nothing on this screen.
     */
    @Override
    public void navigateToForceUpdateScreen() {
    }

    @Override
    public void launchApp(boolean checkMaintenancePage) {
        // The flag is passed on unchanged, so the splash screen decides whether to check the
        // maintenance page again.
        startSplashScreen(checkMaintenancePage);
    }

    @Override
    public void closeCurrentScreen() {

    }

    @Override
    public void enqueueClosingCurrentScreen() {

    }

    @Override
    public void showLogin() {
    }

    @Override
    public void showAutoLogin(String username, String password, String template, String templateId, Bundle loginOptions) {

    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) {

    }

    @Override
    public void showRegistration(GameInfo afterRegistrationLaunchGame) {

    }

    @Override
    public void showMenu() {

    }

    @Override
    public void showSearch() {

    }

    @Override
    public void showSearch(String category) {

    }

    @Override
    public void showDeposit() {

    }

    @Override
    public void goToMainScreen() {

    }

    @Override
    public void navigateToMainScreen() {

    }

    @Override
    public void showSuccessfulRegistrationMessage() {

    }
}
