package com.bralevo.unified.header;

import android.text.TextUtils;

import com.bralevo.unified.ui.BasePresenter;
import com.bralevo.unified.ui.IView;

/**
 * Default handling of the header and sub-header buttons: each one goes straight to the navigator.
 */
public class HeaderPresenter<V extends IView, N extends HeaderContract.Navigator> extends BasePresenter<V, N>
        implements HeaderContract.Presenter {

    public HeaderPresenter(V view, N navigator) {
        super(view, navigator);
    }

    @Override
    public void backButtonClicked() {
        navigator.closeCurrentScreen();
    }

    @Override
    public void onMenuButtonClicked() {
        navigator.showMenu();
    }

    @Override
    public void loginButtonClicked() {
        navigator.showLogin();
    }

    @Override
    public void joinNowButtonClicked() {
        navigator.showRegistration(null);
    }

    @Override
    public void depositButtonClicked() {
        navigator.showDeposit();
    }

    /**
     * Does nothing by default; list screens scroll back to the top.
     */
    @Override
    public void headerClicked() {
    }

    /**
     * A search button outside the header (for example in a screen's own controls).
     */
    public void onSearchClicked() {
        navigator.showSearch();
    }

    /**
     * An empty query opens the plain search screen.
     */
    @Override
    public void onSearchQueryEntered(String query) {
        if (TextUtils.isEmpty(query)) {
            navigator.showSearch();
        } else {
            navigator.showSearch(query);
        }
    }
}
