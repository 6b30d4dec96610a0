/*
 * Shows a submenu as a list under a header. createPresenter resolves the menu style from the
 * repository's menu config and stores the title and menu properties. onViewCreated uses those
 * values, so it depends on createPresenter having run first. onViewCreated sets the header title
 * and builds a RecyclerView with one SubmenuSection. Row clicks and toggles go from the section's
 * listener to the presenter. The presenter sends rows back through showItems and updateItems.
 */
package com.bralevo.unified.submenu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.menu.MenuConfig;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.middle.model.menu.MenuStyle;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;
import java.util.Map;

public final class SubmenuFragment extends HeaderFragment<SubmenuContract.Presenter, SubmenuContract.Navigator> implements SubmenuContract.View {

    /**
     * Argument key under which Builder stores the parent menu item id read back in
     * createPresenter.
     */
    private static final String ARGUMENT_PARENT_MENU_ITEM = "parent_menu_item";

    /**
     * Stays None unless the cashier submenu style is used, in which case it becomes OpenCashier
     * and is reported through getAction.
     */
    private Action action;
    private SectionableRecyclerAdapter adapter;
    private String parentId;
    private SubmenuSection section;
    private MenuProperties menuProperties;
    private String submenuTitle;

    /**
     * Builds a screen with no search and with the deposit button allowed.
     */
    public static SubmenuFragment newInstance(final String id) {
        return newInstance(id, true, false);
    }

    /**
     * The cast restores the subclass type, because noDepositButton is declared on the base
     * builder. A back button is always added.
     */
    public static SubmenuFragment newInstance(final String id, final boolean noSearch, final boolean noDeposit) {
        final Builder builder = (Builder) new Builder(id).noDepositButton(noDeposit);
        builder.withBack();
        if (noSearch) {
            builder.noSearch();
        }
        return builder.build();
    }

    /**
     * Forwards section events to the presenter created in createPresenter.
     */
    private SubmenuSection.OnItemClickListener listener = new SubmenuSection.OnItemClickListener() {
        @Override
        public void onItemClick(final SubmenuItem item) {
            presenter.onItemClick(item);
        }

        @Override
        public void onItemChanged(final SubmenuItem item, final boolean isChecked) {
            presenter.onItemChanged(item, isChecked);
        }
    };

    @Override
    protected SubmenuContract.Presenter createPresenter(final Bundle savedState) {
        action = Action.None;
        // An empty string is a valid id here and selects the cashier submenu when one is
        // configured.
        parentId = getArguments().getString(ARGUMENT_PARENT_MENU_ITEM);
        assert parentId != null;
        final MiddleLayer middle = ((LobbyApplication)getActivity().getApplication()).getMiddleLayer();
        final MenuConfig menu = middle.getRepository().getMenuConfig();
        MenuStyle menuStyle = null;
        // Example: parentId "" with a cashier style present uses that style and sets the action to
        // OpenCashier. submenuTitle stays null, so the header falls back to "Settings".
        if (null != menu.getCashierSubmenuStyle() && "".equals(parentId)) {
            menuStyle = menu.getCashierSubmenuStyle();
            if (menuStyle != null) {
                action = Action.OpenCashier;
            }
        }
        // Reached for any non-empty id, or for "" when the config has no cashier style. The id is
        // then looked up among the main menu's items.
        if (menuStyle == null) {
            Map<String, MenuItemWrapperStyle> menuItemStyleMap = menu.getMenuStyle().getContent();
            menuStyle = findMenuStyleById(parentId, menuItemStyleMap);
            submenuTitle = findSubmenuTitle(parentId, menuItemStyleMap);
        }
        // An id with no style leaves menuProperties null, and the section is built with null
        // properties.
        menuProperties = menuStyle != null ? menuStyle.getMenuProperties() : null;
        return new SubmenuPresenter(this, navigator, middle, menuStyle);
    }

    @Override
    protected MiddleLayer getMiddle() {
        return ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
    }

    @Override
    public String getScreenName() {
        // The parent id doubles as the screen name, so the cashier submenu reports an empty name.
        return parentId;
    }

    @Override
    protected Action getAction() {
        return action;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_submenu, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        // A missing or empty title, as in the cashier case or for an unknown id, shows the
        // localized "Settings" text.
        if (TextUtils.isEmpty(submenuTitle)) {
            headerView.setTitle(I18N.get("Settings"));
        } else {
            headerView.setTitle(submenuTitle);
        }
        // The adapter receives the saved state, and the single section is added before the adapter
        // is attached.
        adapter = new SectionableRecyclerAdapter(savedInstanceState);
        section = new SubmenuSection(getContext(), menuProperties, listener);
        adapter.addSection(section);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String getConfigType() {
        return "shared:shared_";
    }

    @Override
    protected void applyScreenBackground(final View view) {
        super.applyScreenBackground(view);
        // The background view is optional. It is styled with the main menu's properties, not with
        // this submenu's menuProperties.
        final View background = view.findViewById(R.id.screen_background);
        if (background != null) {
            StyleHelper.applyBackground(background, getMiddle().getRepository().getMenuConfig().getMenuStyle().getMenuProperties());
        }
    }

    @Override
    public void showTitle(final String title) {
        headerView.addMode(1);
        headerView.setTitle(title);
    }

    @Override
    public void showItems(final List<SubmenuItem> items) {
        // section exists only after onViewCreated, so rows can be delivered only once the view has
        // been built.
        section.setData(items);
    }

    /**
     * Returns null for an id missing from the map. Otherwise it returns the submenu style from
     * that item's action data.
     */
    private MenuStyle findMenuStyleById(final String id, final Map<String, MenuItemWrapperStyle> menuItemStyleMap) {
        final MenuItemWrapperStyle style = menuItemStyleMap.get(id);
        return style != null ? style.getMenuItemWrapperActionData().getSubmenuStyle() : null;
    }

    /**
     * Uses the same lookup as findMenuStyleById but returns the item's localized name.
     */
    private String findSubmenuTitle(final String id, Map<String, MenuItemWrapperStyle> menuItemStyleMap) {
        final MenuItemWrapperStyle style = menuItemStyleMap.get(id);
        return style != null ? I18N.get(style.getName()) : null;
    }

    @Override
    public void updateItems() {
        // Redraws every row. The presenter has already changed each SubmenuItem's enabled flag in
        // place.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFingerprintEnabledDialog() {
        // The alert is attached to the child fragment manager under the tag "fingerprintEnabled".
        Alert.builder()
            .message(I18N.get("LOBBY_POPUP_FINGERPRINT_ID_ENABLED"))
            .positiveButton(I18N.get("LOBBY_POPUP_OK"))
            .show(getChildFragmentManager(), "fingerprintEnabled");
    }


    /**
     * Adds the parent id to the arguments the base builder prepares.
     */
    private static class Builder extends HeaderFragment.Builder<SubmenuFragment> {
        private String parentId;

        public Builder(final String parentId) {
            this.parentId = parentId;
        }

        @Override
        protected SubmenuFragment createFragment() {
            return new SubmenuFragment();
        }

        @Override
        protected void setupArgs(final Bundle args) {
            super.setupArgs(args);
            args.putString(ARGUMENT_PARENT_MENU_ITEM, parentId );
        }
    }

}
