/*
 * Hosts a scrollable TabLayout above a container for child fragments. The presenter calls showTabs
 * with the categories. The fragment then rebuilds the tabs with a localized home tab first,
 * restores the selected tab, and swaps the child fragment on each selection through
 * showTabContent. selectedTab is written in onSaveInstanceState and read back in onCreate, so the
 * selection survives recreation. Tab positions after 0 index into categories.
 */
package com.bralevo.unified.main.withtabs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.category.CategoryFragment;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.MainScreenFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with a fixed categories bar: the first tab shows the main screen's sections, every
 * other tab the games of one category. The tab content runs without its own header.
 */
public class MainScreenWithTabsFragment extends HeaderFragment<MainScreenWithTabsContract.Presenter, MainScreenWithTabsContract.Navigator>
        implements MainScreenWithTabsContract.View {

    /**
     * Bundle key under which selectedTab is saved and restored.
     */
    private static final String STATE_SELECTED_TAB = "selected_tab";

    private TabLayout tabLayout;
    /**
     * Tab position n > 0 maps to categories.get(n - 1), so this list must match the tabs built
     * from it.
     */
    private final List<Category> categories = new ArrayList<>();
    private int selectedTab;

    public static MainScreenWithTabsFragment newInstance() {
        return new Builder().withMenu().build();
    }

    public static class Builder extends HeaderFragment.Builder<MainScreenWithTabsFragment> {

        @Override
        protected MainScreenWithTabsFragment createFragment() {
            return new MainScreenWithTabsFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the home tab when the key is absent.
            selectedTab = savedInstanceState.getInt(STATE_SELECTED_TAB, 0);
        }
    }

    @Override
    protected MainScreenWithTabsContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        return new MainScreenWithTabsPresenter(this, navigator, getMiddle());
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_HOME;
    }

    @Override
    protected Action getAction() {
        return Action.Home;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_screen_with_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = findViewById(R.id.main_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        Style screenStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(getConfigType());
        // Tab styling is applied only when the home config has a "button:tab" sub-style; otherwise
        // the default tab look stays.
        if (screenStyle != null && screenStyle.getContentStyle("button:tab") != null) {
            StyleHelper.applyTabLayoutStyle(tabLayout, screenStyle, screenStyle.getContentStyle("button:tab"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }

    @Override
    public void showTabs(List<Category> newCategories) {
        categories.clear();
        categories.addAll(newCategories);
        // Cleared first, so removing and re-adding tabs and the select() call below do not trigger
        // showTabContent.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        // Tabs are added unselected; the selection is set explicitly below.
        tabLayout.addTab(tabLayout.newTab().setText(I18N.get("LOBBY_MENU_HOME")), false);
        for (Category category : categories) {
            tabLayout.addTab(tabLayout.newTab().setText(category.getName()), false);
        }
        // A saved index beyond the new tab count falls back to home. For example, a saved index of
        // 5 with 3 categories gives 4 tabs, so the selection becomes 0.
        if (selectedTab >= tabLayout.getTabCount()) {
            selectedTab = 0;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        if (tab != null) {
            tab.select();
        }
        // Content is created only when the container is empty; after recreation the child fragment
        // manager has already restored the earlier content, which is left in place.
        if (getChildFragmentManager().findFragmentById(R.id.main_tabs_content) == null) {
            showTabContent(selectedTab);
        }
        // Added last, so the setup above runs without side effects; reselecting the current tab
        // does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                showTabContent(selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void showTabContent(int position) {
        // Both kinds of content are built without a header, since this fragment shows one. A new
        // fragment is made on every switch, so content state is not kept between tabs.
        Fragment content = position == 0
                ? new MainScreenFragment.Builder().noHeader().build()
                : new CategoryFragment.Builder(categories.get(position - 1).getId()).noHeader().build();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.main_tabs_content, content)
                .commit();
    }
}
