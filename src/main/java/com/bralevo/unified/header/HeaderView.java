/*
 * Builds the top bar and decides which of its buttons, logo, title and balance are visible. Every
 * input feeds one set of integer modes: the navigation config, screen calls to addMode or
 * removeMode, and the user state through a subscription that lives while the view is attached.
 * After each change, updateViews works out every child's visibility from that set plus four
 * one-way hide flags. It then sends listeners a copy of the set. applyConfig and initHeader both
 * store the MiddleLayer, which the deposit side and the subscription need before they do anything.
 */
package com.bralevo.unified.header;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.style.NavigationStyle;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Top bar of the lobby screens. What it shows is a set of modes: the navigation config turns on
 * the elements it lists, screens add title, back or menu, and the user state adds MODE_LOGGED_OUT
 * while nobody is logged in. Listeners hear every change of the mode set.
 */
public class HeaderView extends LinearLayout {

    /** A title replaces the logo. */
    public static final int MODE_TITLE = 1;
    /**
     * These are powers of two, but each is stored as its own entry in the set and never OR-ed
     * together here.
     */
    public static final int MODE_LOGO = 2;
    public static final int MODE_MENU = 4;
    public static final int MODE_BACK = 8;
    public static final int MODE_SEARCH = 16;
    /** Login and join buttons, shown while logged out. */
    public static final int MODE_LOGIN = 32;
    /** Balance and deposit button, shown while logged in. */
    public static final int MODE_DEPOSIT = 64;
    /**
     * Only the user state adds or removes this mode. It starts absent, so until a state arrives
     * the bar treats the user as logged in: the login buttons stay hidden.
     */
    public static final int MODE_LOGGED_OUT = 128;

    /**
     * Key of the bar's own style in the lobby styles passed to applyConfig.
     */
    private static final String HEADER_STYLE_KEY = "navigation_header:header";

    public interface ModesListener {
        /**
         * @param config the modes now on, e.g. config.contains(MODE_TITLE)
         */
        void onModesChanged(Set<Integer> config);
    }

    /**
     * Most changes to this set are followed by updateViews. The navigation items change it without
     * that, and applyConfig redraws once after all of them.
     */
    private final Set<Integer> modes = new HashSet<>();
    /**
     * Notified in the order they were added, each time updateViews runs.
     */
    private final List<ModesListener> listeners = new ArrayList<>();

    private ImageView menuButton;
    private TextView backButton;
    private ImageView logo;
    private TextView title;
    private ImageView searchButton;
    private TextView loginButton;
    private TextView registerButton;
    private TextView balanceView;
    private TextView depositButton;

    /**
     * These four flags are only ever set to true. Once a hide method runs, that element stays
     * hidden whatever the modes say.
     */
    private boolean loginButtonHidden;
    private boolean depositButtonHidden;
    private boolean searchButtonHidden;
    private boolean titleHidden;

    /**
     * Null until applyConfig or initHeader runs. While null there is no user-state subscription,
     * and the balance and deposit stay hidden.
     */
    private MiddleLayer middleLayer;
    private Subscription userStateSubscription;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts with only MODE_LOGO, so the logo shows before any config. The updateViews call makes
     * child visibility come from the modes rather than from the layout file.
     */
    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
        menuButton = findViewById(R.id.header_menu_button);
        backButton = findViewById(R.id.header_back_button);
        logo = findViewById(R.id.header_logo);
        title = findViewById(R.id.header_title);
        searchButton = findViewById(R.id.header_search_button);
        loginButton = findViewById(R.id.header_login_button);
        registerButton = findViewById(R.id.header_register_button);
        balanceView = findViewById(R.id.header_balance);
        depositButton = findViewById(R.id.header_deposit_button);
        modes.add(MODE_LOGO);
        updateViews();
    }

    /**
     * Styles the bar and turns on the elements the navigation list names (by their type: logo,
     * menu, back, search, login or join, deposit or balance). An empty list gives logo, search
     * and the user buttons.
     */
    public void applyConfig(MiddleLayer middleLayer, List<NavigationStyle> navigation, LobbyStyles styles,
                            LobbyCommonStyles commonStyles) {
        this.middleLayer = middleLayer;
        // With no styles or no header entry, the bar keeps its current look.
        Style headerStyle = styles != null ? styles.get(HEADER_STYLE_KEY) : null;
        if (headerStyle != null) {
            StyleHelper.applyViewStyle(this, headerStyle);
        }
        // Clears the config-driven modes first, so a second call does not keep items from the
        // previous list. Title, back, menu and logged-out modes are left alone.
        modes.remove(MODE_SEARCH);
        modes.remove(MODE_LOGIN);
        modes.remove(MODE_DEPOSIT);
        if (navigation == null || navigation.isEmpty()) {
            modes.add(MODE_LOGO);
            modes.add(MODE_SEARCH);
            modes.add(MODE_LOGIN);
            modes.add(MODE_DEPOSIT);
        } else {
            // With a non-empty list, the logo shows only if the list contains a logo item.
            modes.remove(MODE_LOGO);
            for (NavigationStyle item : navigation) {
                applyNavigationItem(item);
            }
        }
        updateViews();
    }

    private void applyNavigationItem(NavigationStyle item) {
        // Matching is a lowercase substring test and the first branch that matches wins.
        // "header_logo_title" counts as logo, and "login_join" styles only the login button. A
        // null type becomes "" and matches nothing.
        String type = item.getType() != null ? item.getType().toLowerCase() : "";
        if (type.contains("logo")) {
            modes.add(MODE_LOGO);
            // Without a url, the logo keeps its default image and only its mode is set.
            if (item.getUrl() != null) {
                StyleHelper.applyImageStyle(logo, item);
            }
        } else if (type.contains("back")) {
            // Back and menu items only style their buttons. Their modes come from screens through
            // addMode.
            StyleHelper.applyButtonStyle(backButton, item);
        } else if (type.contains("menu")) {
            StyleHelper.applyButtonStyle(menuButton, item);
        } else if (type.contains("search")) {
            modes.add(MODE_SEARCH);
            StyleHelper.applyButtonStyle(searchButton, item);
        } else if (type.contains("login")) {
            modes.add(MODE_LOGIN);
            StyleHelper.applyButtonStyle(loginButton, item);
        } else if (type.contains("join") || type.contains("register")) {
            // Join and login share MODE_LOGIN, so either item shows both buttons together.
            modes.add(MODE_LOGIN);
            StyleHelper.applyButtonStyle(registerButton, item);
        } else if (type.contains("balance")) {
            // Balance and deposit share MODE_DEPOSIT in the same way.
            modes.add(MODE_DEPOSIT);
            StyleHelper.applyLabelStyle(balanceView, item);
        } else if (type.contains("deposit")) {
            modes.add(MODE_DEPOSIT);
            StyleHelper.applyButtonStyle(depositButton, item);
        } else if (type.contains("title")) {
            // Only styles the title. Showing it still needs MODE_TITLE from the screen.
            StyleHelper.applyLabelStyle(title, item);
        }
    }

    /**
     * Starts following the user state: login buttons while logged out, balance while logged in.
     */
    public void initHeader(MiddleLayer middleLayer) {
        this.middleLayer = middleLayer;
        loginButton.setText(I18N.get("LOBBY_BUTTON_LOGIN"));
        registerButton.setText(I18N.get("LOBBY_LOGIN_TEXT_JOIN_NOW"));
        depositButton.setText(I18N.get("LOBBY_BUTTON_DEPOSIT"));
        // Applies the current state at once, so the bar is right before the first emission. It
        // subscribes now only if already attached; otherwise onAttachedToWindow subscribes later.
        onUserStateChanged(middleLayer.getUserService().getUserState());
        if (ViewCompat.isAttachedToWindow(this)) {
            subscribeToUserState();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every reattach. It does nothing until middleLayer is set or while a live
        // subscription exists.
        subscribeToUserState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeFromUserState();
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

    private void unsubscribeFromUserState() {
        if (userStateSubscription != null && !userStateSubscription.isUnsubscribed()) {
            userStateSubscription.unsubscribe();
        }
        // Cleared so the next attach creates a new subscription.
        userStateSubscription = null;
    }

    private void onUserStateChanged(UserState userState) {
        // A null state is ignored and the previous state stays in effect.
        if (userState == null) {
            return;
        }
        // Balance visibility depends on the text being non-empty, so emptiness is compared before
        // and after. If only the amount changes, for example "10.00" to "12.00" while logged in,
        // the text updates in place with no redraw.
        boolean hadBalance = !TextUtils.isEmpty(balanceView.getText());
        balanceView.setText(userState.totalBalance);
        boolean hasBalance = !TextUtils.isEmpty(balanceView.getText());
        boolean changed;
        if (userState.isLoggedIn) {
            // Set.remove and Set.add report whether the set changed, so a repeated login state
            // does not redraw.
            changed = modes.remove(MODE_LOGGED_OUT);
        } else {
            changed = modes.add(MODE_LOGGED_OUT);
        }
        if (changed || hadBalance != hasBalance) {
            updateViews();
        }
    }

    public void addMode(int mode) {
        // Adding a mode already present does nothing and listeners are not called.
        if (modes.add(mode)) {
            updateViews();
        }
    }

    public void removeMode(int mode) {
        if (modes.remove(mode)) {
            updateViews();
        }
    }

    public void addListener(ModesListener listener) {
        listeners.add(listener);
        // A new listener gets the current modes at once. It receives a copy, so it cannot change
        // the bar's set and later changes do not alter it.
        listener.onModesChanged(Collections.unmodifiableSet(new HashSet<>(modes)));
    }

    private void updateViews() {
        // Back beats menu, and a visible title beats the logo. Example: modes {LOGO, TITLE, BACK,
        // MENU, SEARCH} with nothing hidden show back, title and search, while menu and logo are
        // gone.
        boolean back = modes.contains(MODE_BACK);
        boolean loggedOut = modes.contains(MODE_LOGGED_OUT);
        // After hideTitle the logo shows again if MODE_LOGO is on.
        boolean showTitle = modes.contains(MODE_TITLE) && !titleHidden;
        setShown(backButton, back);
        setShown(menuButton, modes.contains(MODE_MENU) && !back);
        setShown(title, showTitle);
        setShown(logo, !showTitle && modes.contains(MODE_LOGO));
        setShown(searchButton, modes.contains(MODE_SEARCH) && !searchButtonHidden);
        boolean showLogin = modes.contains(MODE_LOGIN) && loggedOut && !loginButtonHidden;
        setShown(loginButton, showLogin);
        setShown(registerButton, showLogin);
        // Deposit and balance need the deposit mode, a MiddleLayer and no MODE_LOGGED_OUT. The
        // balance also needs text.
        boolean showDeposit = modes.contains(MODE_DEPOSIT) && middleLayer != null && !loggedOut;
        setShown(balanceView, showDeposit && !TextUtils.isEmpty(balanceView.getText()));
        setShown(depositButton, showDeposit && !depositButtonHidden);
        // Listeners get the modes, not what is visible: hideTitle leaves MODE_TITLE in this set.
        Set<Integer> config = Collections.unmodifiableSet(new HashSet<>(modes));
        // Iterates a copy of the list, so a listener may add listeners during the call without
        // breaking the loop.
        for (ModesListener listener : new ArrayList<>(listeners)) {
            listener.onModesChanged(config);
        }
    }

    private static void setShown(View view, boolean shown) {
        // GONE rather than INVISIBLE, so hidden elements take no room in the row.
        view.setVisibility(shown ? VISIBLE : GONE);
    }

    public void setTitle(String text) {
        // Only sets the text. The title appears only while MODE_TITLE is on and hideTitle has not
        // run.
        title.setText(text);
    }

    public void hideTitle() {
        titleHidden = true;
        updateViews();
    }

    public void hideLoginButton() {
        loginButtonHidden = true;
        updateViews();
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
        // Checks the whole bar and the button, but not any parent of the bar.
        return getVisibility() == VISIBLE && searchButton.getVisibility() == VISIBLE;
    }

    /**
     * The anchor for the balance popup.
     */
    public View getBalanceView() {
        return balanceView;
    }

    public void setBackButtonListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setMenuButtonListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    public void setLoginButtonListener(OnClickListener listener) {
        loginButton.setOnClickListener(listener);
    }

    public void setRegisterButtonListener(OnClickListener listener) {
        registerButton.setOnClickListener(listener);
    }

    public void setDepositButtonListener(OnClickListener listener) {
        depositButton.setOnClickListener(listener);
    }

    public void setSearchButtonListener(OnClickListener listener) {
        searchButton.setOnClickListener(listener);
    }

    public void setShowBalancePopupListener(OnClickListener listener) {
        // The balance can only be tapped while it is visible, which means logged in with non-empty
        // balance text.
        balanceView.setOnClickListener(listener);
    }
}
