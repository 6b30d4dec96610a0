/*
 * Hosts the chat screen. On a fresh start it puts a ChatFragment into the content container. While
 * started, it listens to login events from the middle layer's user service and finishes as soon as
 * an event carries any state other than LoggedIn. Of the navigator callbacks, only
 * navigateToMainScreen and closeCurrentScreen act; both finish the activity with its exit
 * transition. The rest do nothing, and isGpasGameLaunched and canShowDialog both report false.
 */
package com.bralevo.unified.chat;

import android.os.Bundle;

import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.unified.BaseActivity;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.login.AfterLoginAction;

import rx.Subscription;
import rx.functions.Action1;

public final class ChatActivity extends BaseActivity implements ChatContract.Navigator {

    private Subscription loginSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // ChatFragment, and adding another here would stack a second one.
        if (savedInstanceState == null) {
            replaceFragment(ChatFragment.newInstance());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new subscription is made on every start and released in onStop, so a logout ends the
        // screen only while it is started; events emitted while stopped are not seen here.
        loginSubscription = RxBridge.create(middleLayer.getUserService().getLoginEventObservable()).subscribe(new Action1<LoginEvent>() {
            @Override
            public void call(LoginEvent loginEvent) {
                if (loginEvent.loginState != LoginState.LoggedIn) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The lifecycle runs onStart before onStop, so loginSubscription has been assigned by the
        // time this runs.
        loginSubscription.unsubscribe();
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
    public boolean isGpasGameLaunched() {
        return false;
    }

    @Override
    public void goToMainScreen() {
    }

    @Override
    public void navigateToMainScreen() {
        supportFinishAfterTransition();
    }

    @Override
    public void navigateToForceUpdateScreen() {
    }

    @Override
    public void enqueueClosingCurrentScreen() {
    }

    @Override
    public void closeCurrentScreen() {
        supportFinishAfterTransition();
    }

    @Override
    public void launchApp(boolean checkMaintenancePage) {
    }

    @Override
    public void showAutoLogin(String email, String password, String tempToken, String openGameRequest, Bundle initParams) {
    }

    @Override
    public void showMenu() {
    }

    @Override
    public void showRegistration(GameInfo info) {
    }

    @Override
    public void showLogin() {
    }

    @Override
    public void showStandardLogin(AfterLoginAction action) {
    }

    @Override
    public void showDeposit() {
    }

    @Override
    public void showSearch() {
    }

    @Override
    public void showSearch(String query) {
    }

    @Override
    public void showSuccessfulRegistrationMessage() {
    }

    @Override
    public boolean canShowDialog() {
        return false;
    }
}
