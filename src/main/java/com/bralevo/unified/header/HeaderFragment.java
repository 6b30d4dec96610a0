/*
 * Builds the lobby header and sub-header for a screen from fragment arguments and lobby
 * configuration. Builder writes boolean flags into the argument Bundle, and onCreate reads them
 * back. onViewCreated picks a per-screen Style through getConfigType, falling back to the lobby
 * content's navigation and header sections. It then configures both views, wires their buttons to
 * overridable handlers that forward to the presenter, and applies hides and sticky scrolling. An
 * activity or parent fragment implementing Callback is told which menu item to highlight on resume
 * and, when the fragment is being removed, on pause.
 */
package com.bralevo.unified.header;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.LobbyContent;
import com.bralevo.middle.model.config.lobby.LobbyStyles;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.middle.model.config.lobby.style.NavigationStyle;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.dialogs.balancepopup.BalancePopup;
import com.bralevo.unified.dialogs.balancepopup.BalancePopupDialog;
import com.bralevo.unified.footer.behavior.AppBarLayoutWithFooterBehavior;
import com.bralevo.unified.ui.BaseFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public abstract class HeaderFragment<P extends HeaderContract.Presenter, N extends HeaderContract.Navigator> extends BaseFragment<P, N> {

    /**
     * Bundle keys shared by Builder.build, which writes them, and onCreate, which reads them; if
     * only one side is renamed, the flag silently reads as false.
     */
    private static final String WITH_BACK = "withBack";
    private static final String WITH_MENU = "withMenu";
    private static final String NO_HEADER = "noHeader";
    private static final String NO_SUB_HEADER = "noSubHeader";
    private static final String NO_LOGIN_BUTTON = "noLoginButton";
    private static final String NO_DEPOSIT_BUTTON = "noDepositButton";
    private static final String NO_SEARCH = "noSearch";
    private static final String NO_TITLE = "noTitle";

    /**
     * Protected so subclasses can read it; it hides the sub-header as well as the header.
     */
    protected boolean noHeader;

    // arguments
    private boolean withBack;
    private boolean withMenu;
    private boolean noSubHeader;
    private boolean noLoginButton;
    private boolean noDepositButton;
    private boolean noSearch;
    private boolean noTitle;

    protected HeaderView headerView;
    protected SubHeaderView subHeaderView;
    /**
     * Read from the feature config on each view creation; when false, neither view gets a balance
     * popup listener.
     */
    private boolean isExtendedBalanceEnabled = false;

    /**
     * Set in onActivityCreated; stays null when neither the activity nor the parent fragment
     * implements Callback, and menu highlighting is then skipped.
     */
    private Callback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every flag keeps false, so the header and sub-header show everything
        // and get neither back nor menu mode.
        if (getArguments() != null) {
            withBack = getArguments().getBoolean(WITH_BACK, false);
            withMenu = getArguments().getBoolean(WITH_MENU, false);
            noHeader = getArguments().getBoolean(NO_HEADER, false);
            noSubHeader = getArguments().getBoolean(NO_SUB_HEADER, false);
            noLoginButton = getArguments().getBoolean(NO_LOGIN_BUTTON, false);
            noDepositButton = getArguments().getBoolean(NO_DEPOSIT_BUTTON, false);
            noSearch = getArguments().getBoolean(NO_SEARCH, false);
            noTitle = getArguments().getBoolean(NO_TITLE, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final MiddleLayer middle = getMiddle();

        // send statistics event only for first view creation
        if (savedInstanceState == null) {
            // getScreenName defaults to getConfigType, so a screen with no config type sends no
            // event, since TextUtils.isEmpty is true for null.
            String screen = getScreenName();
            if (!TextUtils.isEmpty(screen)) {
                middle.getStatistics().onScreenOpened(screen);
            }
        }

        // After recreation the fragment manager restores the dialog as a new instance built from
        // saved state, so a listener set through a setter is lost; it is set again here so deposit
        // clicks still reach this fragment.
        if (savedInstanceState != null) {
            BalancePopupDialog popup = getActivity() != null
                    ? (BalancePopupDialog) getActivity().getSupportFragmentManager().findFragmentByTag("BalancePopupDialog")
                    : null;
            if (popup != null) {
                popup.setDepositListener(v -> onDepositClicked());
            }
        }

        // Either view may be absent from a subclass layout, so each block below checks for null.
        headerView = view.findViewById(R.id.header_view);
        subHeaderView = view.findViewById(R.id.sub_header_view);

        LobbyContent lobbyContent = middle.getLobbyRepository().getContent();
        LobbyStyles layoutConfig = middle.getLobbyRepository().getStyles();
        LobbyCommonStyles commonStyles = middle.getLobbyRepository().getCommonStyles();

        isExtendedBalanceEnabled = middle.getLobbyRepository().getFeatureConfig().isExtendedBalanceEnabled();

        String configType = getConfigType();
        // Null when the subclass gives no config type or getConfigStyle returns nothing for it;
        // the lobby-wide defaults are then used.
        Style configStyle = configType == null ? null : commonStyles.getConfigStyle(configType);

        if (headerView != null && subHeaderView != null) {
            // The sub-header's logged-out search buttons are enabled when the reported config
            // contains 1 or lacks 128; for example, a config holding only 128 disables them.
            headerView.addListener(config -> subHeaderView.setSearchUserLoggedOutButtonsEnables(config.contains(1) || !config.contains(128)));
        }

        if (headerView != null) {
            List<NavigationStyle> navigation;
            // The screen style's ordered navigation wins when it has a navigation list; otherwise
            // the lobby content's navigation is used.
            navigation = configStyle == null || configStyle.getNavigationStyleList() == null ? null : configStyle.getNavigationStyleList().getOrderedContent();
            if (navigation == null) {
                navigation = lobbyContent.getNavigation();
            }

            // Configuration and initialisation come first; the modes, listeners and hides below
            // are then applied to the configured header.
            headerView.applyConfig(getMiddle(), navigation, layoutConfig, commonStyles);
            headerView.initHeader(middle);

            // Builder writes at most one of withBack and withMenu, so a built fragment adds at
            // most one of these modes.
            if (withBack) headerView.addMode(8);
            if (withMenu) headerView.addMode(4);
            headerView.setBackButtonListener(v -> onBackButtonClicked());
            headerView.setMenuButtonListener(v -> onMenuButtonClicked());
            headerView.setLoginButtonListener(v -> onLoginButtonClicked());
            headerView.setRegisterButtonListener(v -> onJoinNowButtonClicked());
            headerView.setDepositButtonListener(v -> onDepositClicked());
            headerView.setOnClickListener(v -> onHeaderClicked());
            headerView.setSearchButtonListener(v -> navigator.showSearch());
            // The popup is anchored to the header's balance view, and its deposit action goes to
            // onDepositClicked like the header's own deposit button.
            if (isExtendedBalanceEnabled)
                headerView.setShowBalancePopupListener(v -> BalancePopup
                        .newInstance(
                                middle,
                                getActivity().getSupportFragmentManager(),
                                headerView.getBalanceView(),
                                v1 -> onDepositClicked())
                        .show());

            // Hiding comes after all setup, so a hidden header is still fully configured and
            // wired.
            if (noHeader) {
                headerView.setVisibility(View.GONE);
            }
            if (noLoginButton) {
                headerView.hideLoginButton();
            }
            if (noDepositButton) {
                headerView.hideDepositButton();
            }
            if (noSearch) {
                headerView.hideSearchButton();
            }
            if (noTitle) {
                headerView.hideTitle();
            }
        }

        if (subHeaderView != null) {
            List<Section> subHeader;
            // Same fallback as navigation: the screen style's header sections, otherwise the lobby
            // content's header.
            subHeader = configStyle == null ? null : configStyle.getHeaderSectionList();
            if (subHeader == null) {
                subHeader = lobbyContent.getHeader();
            }
            subHeaderView.applyConfig(subHeader);
            subHeaderView.initHeader(middle);

            subHeaderView.setLoginButtonListener(v -> onLoginButtonClicked());
            subHeaderView.setJoinNowButtonListener(v -> onJoinNowButtonClicked());
            subHeaderView.setDepositButtonListener(v -> onDepositClicked());
            subHeaderView.setSearchListener(this::onSearchQueryEntered);
            if (isExtendedBalanceEnabled)
                subHeaderView.setShowBalancePopupListener(v -> BalancePopup
                        .newInstance(middle,
                                getActivity().getSupportFragmentManager(),
                                subHeaderView.getBalanceView(),
                                view1 -> onDepositClicked())
                        .show());

            // noHeader also hides the sub-header, even when noSubHeader is false.
            if (noHeader || noSubHeader) {
                subHeaderView.setVisibility(View.GONE);
            }
            if (noDepositButton) {
                subHeaderView.hideDepositButton();
            }

            if (noSearch) {
                subHeaderView.hideSearchButton();
            }

            // Scroll flags of 0 keep the sub-header and both app bar children from scrolling off
            // with the content; clearScrollFlags ignores views that are not found.
            if (isStickySubHeader()) {
                clearScrollFlags(subHeaderView);
                clearScrollFlags(findViewById(R.id.main_appbar));
                clearScrollFlags(findViewById(R.id.appbar_content));
            }
        }
        // getView returns the root created for this fragment, the same view passed in above.
        applyScreenBackground(getView());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so the behaviour found through getDependencyLayoutParams is told on
        // every start that a sticky view is present.
        if (isStickySubHeader()) {
            updateSubHeaderStickyBehaviour();
        }
    }

    /**
     * Does nothing unless a subclass returns CoordinatorLayout params whose behavior is an
     * AppBarLayoutWithFooterBehavior; the default null params fail the instanceof check.
     */
    protected void updateSubHeaderStickyBehaviour() {
        ViewGroup.LayoutParams params = getDependencyLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
            if (layoutParams.getBehavior() instanceof AppBarLayoutWithFooterBehavior) {
                AppBarLayoutWithFooterBehavior behavior = (AppBarLayoutWithFooterBehavior) layoutParams.getBehavior();
                if (behavior != null) {
                    behavior.setStickyViewPresent(true);
                }
            }
        }
    }

    protected ViewGroup.LayoutParams getDependencyLayoutParams() {
        return null;
    }

    /**
     * Only AppBarLayout children carry scroll flags; other params and null views are left
     * untouched.
     */
    private void clearScrollFlags(View view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof AppBarLayout.LayoutParams) {
                ((AppBarLayout.LayoutParams) params).setScrollFlags(0);
            }
        }
    }

    /**
     * Uses the same style lookup as onViewCreated; view must not be null, and a missing style or
     * screen_background view leaves the layout's own background.
     */
    protected void applyScreenBackground(View view) {
        String configType = getConfigType();
        Style screenStyle = configType == null ? null : getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(configType);
        View background = view.findViewById(R.id.screen_background);
        if (screenStyle != null && background != null) {
            StyleHelper.applyViewStyle(background, screenStyle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The activity takes precedence; the parent fragment is only checked when the activity is
        // not a Callback.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof Callback) {
                callback = (Callback) parentFragment;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screens opened with a back button leave the menu highlight alone; others highlight
        // getAction, which is Action.None by default.
        if (!withBack && callback != null) {
            callback.highlightMenuItem(getAction());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Action exitAction = getExitAction();
        // isRemoving separates leaving this screen from a plain pause such as going to the
        // background, so the exit action is highlighted only on removal.
        if (exitAction != null && isRemoving() && !withBack && callback != null) {
            callback.highlightMenuItem(exitAction);
        }
    }

    @Override
    public String getScreenName() {
        //override the method with page name if statistics needed for the fragment
        return getConfigType();
    }

    /**
     * Null by default, which turns off the screen style, the background styling and, through
     * getScreenName, the screen-opened event.
     */
    protected String getConfigType() {
        return null;
    }

    protected Action getAction() {
        return Action.None;
    }

    protected boolean isBackButtonBlocked() {
        return false;
    }

    protected Action getExitAction() {
        return null;
    }

    protected void onBackButtonClicked() {
        presenter.backButtonClicked();
    }

    protected void onMenuButtonClicked() {
        presenter.onMenuButtonClicked();
    }

    protected void onLoginButtonClicked() {
        presenter.loginButtonClicked();
    }

    protected void onJoinNowButtonClicked() {
        presenter.joinNowButtonClicked();
    }

    protected void onDepositClicked() {
        presenter.depositButtonClicked();
    }

    protected void onHeaderClicked() {
        presenter.headerClicked();
    }

    protected void onSearchQueryEntered(String query) {
        presenter.onSearchQueryEntered(query);
    }

    /**
     * Read from the feature config at each call, so onViewCreated and onStart each follow the
     * current config.
     */
    protected boolean isStickySubHeader() {
        return getMiddle().getLobbyRepository().getFeatureConfig().isStickyLoginPanel();
    }

    public interface Callback {
        void highlightMenuItem(Action action);
    }

    /**
     * Collects header flags into the arguments that onCreate reads; subclasses supply the fragment
     * instance and may add arguments of their own.
     */
    public static abstract class Builder<T extends HeaderFragment> {

        private boolean withBack;
        private boolean withMenu;
        private boolean noHeader;
        private boolean noSubHeader;
        private boolean noLoginButton;
        private boolean noDepositButton;
        private boolean noSearch;
        private boolean noTitle;
        private String title;
        private int logo;

        /**
         * The generic return type lets subclass builders keep chaining their own methods, but the
         * cast is unchecked, so B must match the real builder type. withBack and withMenu exclude
         * each other, and the last call wins.
         */
        public <B extends Builder<T>> B withBack() {
            withBack = true;
            withMenu = false;
            return (B) this;
        }

        public <B extends Builder<T>> B withMenu() {
            withBack = false;
            withMenu = true;
            return (B) this;
        }

        /**
         * Clears both flags, so the header gets neither mode.
         */
        public <B extends Builder<T>> B withNothing() {
            withBack = false;
            withMenu = false;
            return (B) this;
        }

        public <B extends Builder<T>> B noHeader() {
            noHeader = true;
            return (B) this;
        }

        public <B extends Builder<T>> B noSubHeader() {
            noSubHeader = true;
            return (B) this;
        }

        public <B extends Builder<T>> B noLoginButton() {
            noLoginButton = true;
            return (B) this;
        }

        public <B extends Builder<T>> B noDepositButton() {
            noDepositButton = true;
            return (B) this;
        }

        /**
         * Unlike the no-argument form, this can also reset the flag to false.
         */
        public <B extends Builder<T>> B noDepositButton(boolean noDepositButton) {
            this.noDepositButton = noDepositButton;
            return (B) this;
        }

        public <B extends Builder<T>> B noSearch() {
            noSearch = true;
            return (B) this;
        }

        public <B extends Builder<T>> B noTitle() {
            noTitle = true;
            return (B) this;
        }

        /**
         * Only one of WITH_BACK or WITH_MENU is written, with withBack taking precedence, and an
         * absent key reads as false in onCreate. setupArgs runs after the standard keys, so a
         * subclass writing the same key overrides them.
         */
        public T build() {
            T fragment = createFragment();
            Bundle arg = new Bundle();
            if (withBack) arg.putBoolean(WITH_BACK, true);
            else if (withMenu) arg.putBoolean(WITH_MENU, true);
            arg.putBoolean(NO_HEADER, noHeader);
            arg.putBoolean(NO_SUB_HEADER, noSubHeader);
            arg.putBoolean(NO_LOGIN_BUTTON, noLoginButton);
            arg.putBoolean(NO_DEPOSIT_BUTTON, noDepositButton);
            arg.putBoolean(NO_SEARCH, noSearch);
            arg.putBoolean(NO_TITLE, noTitle);
            setupArgs(arg);
            fragment.setArguments(arg);
            return fragment;
        }

        protected abstract T createFragment();

        /**
         * Hook for subclass arguments; it adds nothing by default.
         */
        protected void setupArgs(Bundle arg) {

        }
    }

}
