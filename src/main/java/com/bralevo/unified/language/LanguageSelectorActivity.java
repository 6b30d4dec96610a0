/*
 * Hosts the language selection screen. On first creation it puts a LanguageSelectorFragment into
 * the fragments container. When asked to start the splash screen, it launches SplashScreenActivity
 * with the splash video turned off, passes on any "configJson" extra it was started with, and
 * finishes itself. Every other navigator method has an empty body, so those navigation requests
 * have no effect from this screen.
 */
package com.bralevo.unified.language;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.login.AfterLoginAction;
import com.bralevo.unified.splashscreen.SplashScreenActivity;

public class LanguageSelectorActivity extends AppCompatActivity implements LanguageSelectorContract.Navigator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_selector);

        // The fragment is added only when there is no saved state, so after recreation such as a
        // rotation the restored fragment is kept instead of being replaced by a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentsContainer, LanguageSelectorFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void startSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.putExtra("playSplashVideoExtra", false);
        // The config JSON is copied only when present, so the splash screen gets it exactly when
        // this screen did.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("configJson")) {
            intent.putExtra("configJson", getIntent().getExtras().getString("configJson"));
        }
        startActivity(intent);
        // Finishing drops this activity from the task, so going back from the splash screen does
        // not return to the language picker.
        finish();
    }

    @Override
    public void showLogin() { }

    @Override
    public void showAutoLogin(String token, String transactionId, String state, String error, Bundle bundle) {

    }

    @Override
    public void showStandardLogin(AfterLoginAction afterLoginAction) { }

    @Override
    public void navigateToForceUpdateScreen() {

    }

    @Override
    public void showSearch() {

    }

    @Override
    public void showRegistration(GameInfo gameInfo) { }

    @Override
    public void launchApp(boolean fromSplash) {

    }

    @Override
    public void showSearch(String searchText) { }

    @Override
    public void showMenu() { }

    @Override
    public void showSuccessfulRegistrationMessage() { }

    @Override
    public void showDeposit() { }

    @Override
    public void goToMainScreen() { }

    @Override
    public void closeCurrentScreen() { }

    @Override
    public void enqueueClosingCurrentScreen() { }
}
