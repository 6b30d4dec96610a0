/*
 * Builds the second bar under the header, with a search field and a user panel. Header sections
 * given to applyConfig decide which parts may appear. The user state, the flag set by
 * setSearchUserLoggedOutButtonsEnables and the hide calls then decide what actually shows.
 * setVisibility is overridden: the screen's request is stored and combined with whether anything
 * is visible, so the bar collapses when empty. A search from the button or the keyboard reaches
 * the SearchListener as trimmed text, and the field is then cleared.
 */
package com.bralevo.unified.header;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Second bar under the header. Its header sections turn on a search field ("search" in the
 * section's type or style id) and a user panel ("login", "user" or "balance"): login and join
 * buttons while logged out, balance and deposit while logged in. The bar hides itself when nothing
 * in it is shown.
 */
public class SubHeaderView extends LinearLayout {

    /**
     * Receives the trimmed query, which may be empty.
     */
    public interface SearchListener {
        void onSearch(String query);
    }

    private View searchContainer;
    private EditText searchField;
    private ImageView searchButton;
    private View userPanel;
    private TextView loginButton;
    private TextView joinNowButton;
    private TextView balanceView;
    private TextView depositButton;

    /**
     * False until applyConfig finds a matching section, and reset on each applyConfig call.
     */
    private boolean searchConfigured;
    private boolean userPanelConfigured;
    /**
     * When false, hides the search field and the logged-out buttons. The logged-in balance and
     * deposit are unaffected.
     */
    private boolean searchUserLoggedOutButtonsEnabled = true;
    private boolean searchButtonHidden;
    private boolean depositButtonHidden;
    /**
     * Records what the screen last asked for through setVisibility. It is kept apart from content,
     * so content changes cannot reveal a bar the screen hid.
     */
    private boolean hiddenByScreen;
    /**
     * False until the first user state arrives, so a configured panel shows the login buttons
     * until then.
     */
    private boolean loggedIn;

    private SearchListener searchListener;
    private MiddleLayer middleLayer;
    private Subscription userStateSubscription;

    public SubHeaderView(Context context) {
        super(context);
        init(context);
    }

    public SubHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SubHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.view_sub_header, this, true);
        searchContainer = findViewById(R.id.sub_header_search_container);
        searchField = findViewById(R.id.sub_header_search_field);
        searchButton = findViewById(R.id.sub_header_search_button);
        userPanel = findViewById(R.id.sub_header_user_panel);
        loginButton = findViewById(R.id.sub_header_login_button);
        joinNowButton = findViewById(R.id.sub_header_join_button);
        balanceView = findViewById(R.id.sub_header_balance);
        depositButton = findViewById(R.id.sub_header_deposit_button);

        // The button and the keyboard both go through submitSearch.
        searchButton.setOnClickListener(v -> submitSearch());
        searchField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Handles the IME search action or a hardware Enter key-down. Key-up is not handled,
            // so one press submits once. Returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submitSearch();
                return true;
            }
            return false;
        });
        // Nothing is configured yet, so every part is GONE and the bar collapses.
        updateViews();
    }

    private void submitSearch() {
        // The keyboard is hidden before the callback. The field is cleared even when no listener
        // is set.
        String query = searchField.getText().toString().trim();
        AndroidUtils.hideKeyboard(searchField);
        if (searchListener != null) {
            searchListener.onSearch(query);
        }
        searchField.setText("");
    }

    /**
     * Turns on the parts the header sections name, styled with each section's style.
     */
    public void applyConfig(List<Section> sections) {
        // Reset first, so a new section list replaces the previous one instead of adding to it.
        searchConfigured = false;
        userPanelConfigured = false;
        if (sections != null) {
            for (Section section : sections) {
                // Joins type and style id, with null as "", then lowercases. Example: type
                // "HEADER" and style "Search_Box" give "header search_box", which turns on search.
                // Search is tested first, so a section matching both counts only as search.
                String key = ((section.getType() != null ? section.getType() : "") + " "
                        + (section.getStyleId() != null ? section.getStyleId() : "")).toLowerCase();
                if (key.contains("search")) {
                    searchConfigured = true;
                    if (section.getSectionStyle() != null) {
                        StyleHelper.applyViewStyle(searchContainer, section.getSectionStyle());
                    }
                } else if (key.contains("login") || key.contains("user") || key.contains("balance")) {
                    userPanelConfigured = true;
                    if (section.getSectionStyle() != null) {
                        StyleHelper.applyViewStyle(userPanel, section.getSectionStyle());
                    }
                }
            }
        }
        updateViews();
    }

    public void initHeader(MiddleLayer middleLayer) {
        this.middleLayer = middleLayer;
        searchField.setHint(I18N.get("LOBBY_SEARCH_FIELD_PLACEHOLDER"));
        loginButton.setText(I18N.get("LOBBY_BUTTON_LOGIN"));
        joinNowButton.setText(I18N.get("LOBBY_LOGIN_TEXT_JOIN_NOW"));
        depositButton.setText(I18N.get("LOBBY_BUTTON_DEPOSIT"));
        // Applies the current state at once and subscribes only if already attached; otherwise
        // onAttachedToWindow subscribes later.
        onUserStateChanged(middleLayer.getUserService().getUserState());
        if (ViewCompat.isAttachedToWindow(this)) {
            subscribeToUserState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Does nothing until initHeader has set middleLayer, or while a live subscription exists.
        subscribeToUserState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared on detach so the next attach subscribes again.
        if (userStateSubscription != null && !userStateSubscription.isUnsubscribed()) {
            userStateSubscription.unsubscribe();
        }
        userStateSubscription = null;
    }

    private void subscribeToUserState() {
        if (middleLayer == null || (userStateSubscription != null && !userStateSubscription.isUnsubscribed())) {
            return;
        }
        // Delivered on the main thread because the handler changes views. An error is only
        // printed, and the stream then ends.
        userStateSubscription = RxBridge.create(middleLayer.getUserService().getUserStateObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserStateChanged, Throwable::printStackTrace);
    }

    private void onUserStateChanged(UserState userState) {
        if (userState != null) {
            // Redraws on every state, even when nothing changed.
            loggedIn = userState.isLoggedIn;
            balanceView.setText(userState.totalBalance);
            updateViews();
        }
    }

    /**
     * The header turns these off while it shows the same buttons itself.
     */
    public void setSearchUserLoggedOutButtonsEnables(boolean enabled) {
        // Turning this off hides only the search field and the login and join buttons.
        searchUserLoggedOutButtonsEnabled = enabled;
        updateViews();
    }

    @Override
    public void setVisibility(int visibility) {
        // Any request other than VISIBLE counts as hidden. The value actually applied is only
        // VISIBLE or GONE, so INVISIBLE becomes GONE.
        hiddenByScreen = visibility != VISIBLE;
        applyVisibility();
    }

    private void updateViews() {
        // Search needs a search section, the enable flag on, and hideSearchButton not called.
        boolean showSearch = searchConfigured && searchUserLoggedOutButtonsEnabled && !searchButtonHidden;
        searchContainer.setVisibility(showSearch ? VISIBLE : GONE);

        boolean showLoggedOut = userPanelConfigured && !loggedIn && searchUserLoggedOutButtonsEnabled;
        // Logged in, the panel shows without the enable flag. Logged out, it needs the flag.
        boolean showLoggedIn = userPanelConfigured && loggedIn && middleLayer != null;
        loginButton.setVisibility(showLoggedOut ? VISIBLE : GONE);
        joinNowButton.setVisibility(showLoggedOut ? VISIBLE : GONE);
        balanceView.setVisibility(showLoggedIn && !TextUtils.isEmpty(balanceView.getText()) ? VISIBLE : GONE);
        depositButton.setVisibility(showLoggedIn && !depositButtonHidden ? VISIBLE : GONE);
        // The panel shows whenever either case applies. applyVisibility then reads these results.
        userPanel.setVisibility(showLoggedOut || showLoggedIn ? VISIBLE : GONE);
        applyVisibility();
    }

    private void applyVisibility() {
        if (searchContainer == null) {
            // Called by the View constructors, before the content exists.
            return;
        }
        // Example: the screen asked for VISIBLE but the user is logged out and the flag is off,
        // with no search section. Both parts are GONE, so the bar stays GONE.
        boolean hasContent = searchContainer.getVisibility() == VISIBLE || userPanel.getVisibility() == VISIBLE;
        // Calls super directly, because the override would overwrite hiddenByScreen.
        super.setVisibility(!hiddenByScreen && hasContent ? VISIBLE : GONE);
    }

    public void hideDepositButton() {
        depositButtonHidden = true;
        updateViews();
    }

    public void hideSearchButton() {
        searchButtonHidden = true;
        updateViews();
    }

    public boolean isSearchButtonShown() {
        // getVisibility returns the value applyVisibility set, so this is false while the bar has
        // collapsed.
        return getVisibility() == VISIBLE && searchContainer.getVisibility() == VISIBLE;
    }

    public View getBalanceView() {
        return balanceView;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setLoginButtonListener(OnClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

    public void setJoinNowButtonListener(OnClickListener listener) {
        joinNowButton.setOnClickListener(listener);
    }

    public void setDepositButtonListener(OnClickListener listener) {
        depositButton.setOnClickListener(listener);
    }

    public void setShowBalancePopupListener(OnClickListener listener) {
        balanceView.setOnClickListener(listener);
    }
}
