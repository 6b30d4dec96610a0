/*
 * Shows the game advisor as a styled panel with a title, a tab strip bound to a ViewPager, a close
 * button and a "hide temporarily" toggle. A presenter built from the hosting GameAdvisorActivity
 * and the game id argument drives the panel through the View contract. setupTabs creates one tab
 * per model item and gives the same list to the pager adapter. Tab events, sub-tab clicks and
 * button clicks flow back to the presenter. The views, adapter and style config are assigned only
 * in onViewCreated, so setupTabs, refreshContent and the other View methods depend on it having
 * run first.
 */
package com.bralevo.unified.gameadvisor;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.gameadvisor.adapter.GameAdvisorPagerAdapter;
import com.bralevo.unified.gameadvisor.view.GameAdvisorTabView;
import com.bralevo.unified.ui.BaseFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public class GameAdvisorFragment extends BaseFragment<GameAdvisorContract.Presenter, ICommonNavigator> implements GameAdvisorContract.View {

    /**
     * Argument keys written by newInstance and read back in createPresenter, onViewCreated and the
     * hide toggle's analytics event.
     */
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_CLOSE_ON_RETURN = "close_on_return";

    /**
     * Keys of the content styles looked up in the screen's style config and applied to the
     * matching views.
     */
    private static final String STYLE_TITLE = "label:game_advisor_title";
    private static final String STYLE_SEPARATOR = "view:game_advisor_separator";
    private static final String STYLE_HIDE = "button:game_advisor_hide";
    private static final String STYLE_HIDE_LABEL = "label:game_advisor_hide_label";
    private static final String STYLE_CLOSE = "button:game_advisor_close";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private GameAdvisorPagerAdapter adapter;
    private Style styleConfig;
    private ImageView hideTemporarilyButton;

    /**
     * The game id is required because createPresenter reads it back. closeOnReturn picks both the
     * close button's label and what a click on it does.
     */
    @NonNull
    public static Fragment newInstance(@NonNull String gameId, boolean closeOnReturn) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GAME_ID, gameId);
        bundle.putBoolean(KEY_CLOSE_ON_RETURN, closeOnReturn);
        Fragment fragment = new GameAdvisorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected GameAdvisorContract.Presenter createPresenter(Bundle savedInstanceState) {
        // The cast assumes the host is a GameAdvisorActivity; any other host throws
        // ClassCastException here.
        GameAdvisorActivity activity = (GameAdvisorActivity)getActivity();
        MiddleLayer middle = ((LobbyApplication)activity.getApplication()).getMiddleLayer();
        String gameId = getArguments().getString(KEY_GAME_ID);
        // The assert only runs when assertions are enabled; otherwise a missing id reaches the
        // presenter as null.
        assert gameId != null;
        return new GameAdvisorPresenter(this, activity, middle, gameId, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_advisor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The screen-opened statistic is sent only on a fresh start, not when the view is rebuilt
        // from saved state.
        if(savedInstanceState == null) {
            getMiddle().getStatistics().onScreenOpened("screen_advisor:game_advisor");
        }

        View rootLayout = findViewById(R.id.root_layout);

        TextView primaryTitleTextView = findViewById(R.id.primary_title_textview);
        View topSeparator = findViewById(R.id.top_separator);

        TextView closeButton = findViewById(R.id.close_button);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);

        TextView hideTemporarilyTextView = findViewById(R.id.hide_temporarily_textview);
        hideTemporarilyButton = findViewById(R.id.hide_temporarily_button);

        // The cast requires the pager's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();

        // On tablets the panel gets a fixed width and height and the pager fills it; on phones
        // only the pager's height is fixed.
        if(AndroidUtils.isTablet(getContext())) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            rootLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.game_advisor_width);
            rootLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.game_advisor_height);
        } else {
            params.height = getResources().getDimensionPixelSize(R.dimen.game_advisor_content_height);
        }

        // A missing argument counts as true, so the presenter's close path is the default.
        boolean closeOnReturn = getArguments().getBoolean(KEY_CLOSE_ON_RETURN, true);

        primaryTitleTextView.setText(I18N.get("LOBBY_GAME_ADVISOR_TITLE"));

        if(closeOnReturn){
            closeButton.setText(I18N.get("LOBBY_GAME_ADVISOR_CLOSE_BUTTON"));
        } else {
            closeButton.setText(I18N.get("LOBBY_POPUP_CLOSE"));
        }

        hideTemporarilyTextView.setText(I18N.get("LOBBY_GAME_ADVISOR_HIDE"));

        IMiddleLayer middleLayer = ((LobbyApplication)getActivity().getApplication()).getMiddleLayer();

        // The screen style also names a second style by key, the game tile style, which is looked
        // up in the repository's style map and passed to the adapter for its pages.
        styleConfig = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle("screen_advisor:game_advisor");
        String gameItemStyleConfig = styleConfig.getProperties().getGameTileStyle();
        Style gameItemStyle = middleLayer.getLobbyRepository().getStyles().get(gameItemStyleConfig);
        StyleHelper.applyBackground(rootLayout, styleConfig.getProperties());

        StyleHelper.applyLabelStyle(primaryTitleTextView, styleConfig.getContentStyle(STYLE_TITLE));
        StyleHelper.applyViewStyle(topSeparator, styleConfig.getContentStyle(STYLE_SEPARATOR));

        Style hideButtonStyle = styleConfig.getContentStyle(STYLE_HIDE);
        Style hideLabelStyle = styleConfig.getContentStyle(STYLE_HIDE_LABEL);
        StyleHelper.applyLabelStyle(hideTemporarilyTextView, hideLabelStyle);
        StyleHelper.applyButtonStyle(hideTemporarilyButton, hideButtonStyle);
        StyleHelper.applyButtonStyle(closeButton, styleConfig.getContentStyle(STYLE_CLOSE));

        // The anonymous callback lets the presenter handle a sub-tab click first and then tells
        // the current tab's custom view it was reselected, so the tab can redraw for the new
        // sub-item.
        adapter = new GameAdvisorPagerAdapter(new GameAdvisorCallbackWithPresenter(presenter) {
            @Override
            public void onSubTabClicked(GameAdvisorModel.TabsItem tabItem, GameAdvisorModel.Item item) {
                super.onSubTabClicked(tabItem, item);
                updateSelectedTab();
            }
        }, middleLayer, styleConfig, gameItemStyle);

        viewPager.setAdapter(adapter);
        // Page swipes move the tab selection.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.game_advisor_content_min_width));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When closeOnReturn is true the presenter decides how to close; otherwise the
                // navigator simply closes the current screen.
                if (closeOnReturn) {
                    presenter.onClose();
                } else {
                    navigator.closeCurrentScreen();
                }
            }
        });

        hideTemporarilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is the toggle itself. Analytics fire only when it is
                // switched on, but the presenter is told the new state either way.
                hideTemporarilyButton.setSelected(!hideTemporarilyButton.isSelected());
                if (hideTemporarilyButton.isSelected()) {
                    getMiddle().getAnalytics().sendEvent(Events.just("dont_display_adviser_on")
                            .withPlaceholder("{gameId}", getArguments().getString(KEY_GAME_ID)));
                }
                presenter.onHideTemporarily(hideTemporarilyButton.isSelected());
            }
        });

        // The superclass call comes last, after every field the View methods use has been
        // assigned.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getScreenName() {
        return "game_advisor";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle that later comes back to
        // createPresenter as savedInstanceState.
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void setupTabs(final List<GameAdvisorModel.Item> itemList) {
        TabLayout.Tab selectedTab = null;
        // The adapter's pages are refreshed from the same list first, so page and tab indexes
        // match.
        refreshContent(itemList);
        // Tabs are rebuilt from scratch, so calling this again with a new list replaces the old
        // tabs rather than appending to them.
        tabLayout.removeAllTabs();
        //noinspection Convert2streamapi
        for (GameAdvisorModel.Item item: itemList) {
            TabLayout.Tab tab = tabLayout.newTab()
                    .setText(item.getName())
                    .setCustomView(R.layout.view_game_advisor_tab);

            // Each custom view carries its item as a tag and takes its look from the screen style.
            View customView = tab.getCustomView();
            customView.setTag(item);
            GameAdvisorTabView advisorTabView = (GameAdvisorTabView)customView;
            advisorTabView.applyStyle(styleConfig);

            tabLayout.addTab(tab);
            // A tab's position is only known after addTab, so the presenter hears the index here.
            // If several items are flagged selected, the last one wins.
            if (item.isSelected()){
                selectedTab = tab;
                presenter.onTabSelected(selectedTab.getPosition());
                advisorTabView.onTabSelected(selectedTab);
            }
        }
        // The initial selection happens before the listener below is attached, so it sends no
        // analytics event. The fill mode can only be decided after layout, once tab widths exist.
        if (selectedTab != null) {
            selectedTab.select();
            applyAdaptiveTabsFillMode(selectedTab.getCustomView());
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions index straight into itemList; this holds because the tabs were added
                // in list order.
                getMiddle().getAnalytics().sendEvent(Events.just("adviser_tab_selected")
                        .withPlaceholder("{adviserTabName}", itemList.get(tab.getPosition()).getName()));
                presenter.onTabSelected(tab.getPosition());
                // The custom view is cast to a tab listener so it can update its own look; this
                // relies on the inflated tab layout implementing that interface.
                TabLayout.OnTabSelectedListener listener = (TabLayout.OnTabSelectedListener) tab.getCustomView();
                if (listener != null) {
                    listener.onTabSelected(tab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                presenter.onTabUnselected(tab.getPosition());
                TabLayout.OnTabSelectedListener listener = (TabLayout.OnTabSelectedListener) tab.getCustomView();
                if (listener != null) {
                    listener.onTabUnselected(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                presenter.onTabReselected(tab.getPosition());
                TabLayout.OnTabSelectedListener listener = (TabLayout.OnTabSelectedListener) tab.getCustomView();
                if (listener != null) {
                    listener.onTabReselected(tab);
                }
            }
        });
    }

    @Override
    public void refreshContent(List<GameAdvisorModel.Item> itemList) {
        adapter.setItems(itemList);
    }

    @Override
    public void hideTabsLayout(boolean hide) {
        // GONE also frees the space the strip took up, unlike INVISIBLE.
        tabLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getSelectedTabPosition() {
        // Returns -1 when no tab is selected.
        return tabLayout.getSelectedTabPosition();
    }

    @Override
    public void setCurrentContentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void checkHideTemporarily(boolean checked) {
        hideTemporarilyButton.setSelected(checked);
    }

    @Override
    public void showError(String error) {
        // The alert is built with a fixed request id and positive button id, and an OK label.
        Alert.Builder builder = builder(45, error);
        showAlert(getActivity(), "gameAdviserError", builder);
    }

    private Alert.Builder builder(int reqId, String msg) {
        return Alert.builder().requestId(reqId).message(msg)
                .positiveButtonId(107).positiveButton(I18N.get("LOBBY_POPUP_OK"));
    }

    private void showAlert(Activity activity, String alertTag, Alert.Builder builder) {
        // Nothing is shown when the fragment is detached. A FragmentActivity uses its support
        // fragment manager; any other activity uses the platform fragment manager.
        if (activity != null) {
            if (activity instanceof FragmentActivity) {
                builder.show(((FragmentActivity)activity).getSupportFragmentManager(), alertTag);
            } else {
                builder.show(activity.getFragmentManager(), alertTag);
            }
        }
    }

    /**
     * Notifies the custom view of the currently selected tab that it has been reselected.
     */
    private void updateSelectedTab() {
        // With no selection the position is -1 and getTabAt returns null, so nothing is notified.
        int selectedTabIndex = getSelectedTabPosition();
        TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedTabIndex);
        if (selectedTab != null){
            TabLayout.OnTabSelectedListener listener = (TabLayout.OnTabSelectedListener) selectedTab.getCustomView();
            if (listener != null) {
                listener.onTabReselected(selectedTab);
            }
        }
    }

    /**
     * Switch tab panel to 'MODE_FIXED' mode, if all its tabs can be shown at the same time
     * @param selectedTab - custom view of the selected tab, used for getting its view tree observer, when this layout has been shown
     */
    private void applyAdaptiveTabsFillMode(final View selectedTab) {
        // The root is captured now, but its width is read only when the layout pass fires.
        final View root = this.getView();
        if (selectedTab != null) {
            selectedTab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so the measurement runs only once per
                    // call.
                    selectedTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float rootWidth = 0;
                    if (root != null) {
                        rootWidth = root.getWidth();
                    }
                    float tabsWidth = 0;
                    for (int index = 0; index < tabLayout.getTabCount(); ++index) {
                        TabLayout.Tab tab = tabLayout.getTabAt(index);
                        if (tab != null) {
                            View customView = tab.getCustomView();
                            if (customView != null) {
                                tabsWidth += customView.getWidth();
                            }
                        }
                    }
                    // Example: with a 1080 px root and three tabs of 300 px, 900 < 1080, so the
                    // tabs are fixed and stretched to fill. Four such tabs give 1200, so the strip
                    // scrolls. Zero tab width, or a null root (width 0), also selects scrolling.
                    if (tabsWidth > 0 && tabsWidth < rootWidth) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    } else {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
        }
    }

}
