/*
 * Builds the side drawer's item views once, from every supplied item style. Then, while resumed,
 * it shows or hides them as filtered lists of visible item ids arrive. An item is visible only if
 * its id is in the latest filter result and callers have not hidden its action through
 * hideItemByAction. Taps go through a per-item listener that closes the drawer when the item asks
 * for it, clears the selection highlight and forwards to the single external listener. saveState
 * and restoreState carry visible ids, the selected action and the hidden actions through a Bundle;
 * restore relies on the views built in the constructor.
 */
package com.bralevo.unified.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.content.ContentFilter;
import com.bralevo.middle.model.menu.MenuItemOs;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.menu.Menu;
import com.bralevo.unified.commons.menu.MenuItemActionListener;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("RtlHardcoded")
public class LobbyMenu implements Menu {

    /**
     * Bundle keys for saveState and restoreState; despite its name, this first key stores item
     * ids, not action names.
     */
    private final static String MENU_VISIBLE_ITEM_ACTIONS = "menu.visibleItemActions";
    private final static String MENU_LAST_SELECTED_ACTION = "menu.lastSelectedAction";
    private final static String MENU_HIDDEN_ITEM_ACTIONS = "menu.hiddenItemActions";

    /**
     * Only items with these actions can be highlighted by setSelectedScreenAction; asking for any
     * other action leaves nothing selected.
     */
    private final static List<Action> ACTIONS_TO_BE_SELECTED = Arrays.asList(Action.Home, Action.OpenFavorites,
            Action.OpenAccount, Action.OpenPromotions, Action.OpenCashier);

    /**
     * Ids from the most recent filter emission, replaced on each emission and rebuilt by
     * restoreState.
     */
    private final Set<String> visibleItems = new HashSet<>();
    private final Analytics analytics;
    private final View menuContainer;
    private final DrawerLayout drawerLayout;
    private final ViewGroup itemsContainer;
    /**
     * The list keeps build order for visibility passes and click handling; the map lets
     * restoreState find a view by id. If two items share an id, the map keeps the later one while
     * the list keeps both.
     */
    private final List<MenuItemView> menuItemViewList = new ArrayList<>();
    private final Map<String, MenuItemView> menuItemViewMap = new HashMap<>();
    private final MenuItemBuilder menuItemBuilder;
    private final MenuProperties menuProperties;
    private final boolean hasTopSpaceView;
    /**
     * Actions hidden by callers; these override the filter result. hideItemByAction adds each
     * action at most once, and showItemByAction removes it.
     */
    private final List<Action> hiddenItems = new ArrayList<>();
    private Subscription menuItemsSubscription;
    /**
     * Assembled in the constructor and subscribed anew on every onResume.
     */
    private Observable<List<MenuItemWrapperStyle>> visibleItemsObservable;
    private MenuItemListener listener;
    /**
     * Null means nothing is selected; getSelectedScreenAction reports that as Action.None.
     */
    private Action lastSelectedAction;

    /**
     * Any trailing filter functions are chained in argument order after the content filter.
     */
    @SuppressWarnings("WeakerAccess")
    public LobbyMenu(DrawerLayout drawerLayout,
                     @IdRes int menuContainer,
                     @IdRes int menuItemsContainer,
                     Analytics analytics,
                     MenuProperties menuProperties,
                     ContentFilter contentFilter,
                     MenuItemBuilder menuItemBuilder,
                     boolean hasTopSpaceView,
                     Collection<MenuItemWrapperStyle> allMenuItems,
                     Func1<List<MenuItemWrapperStyle>,
                             Observable<List<MenuItemWrapperStyle>>>... additionalFilterFunctions){

        this.analytics = analytics;
        this.drawerLayout = drawerLayout;
        this.menuContainer = drawerLayout.findViewById(menuContainer);
        this.itemsContainer = (ViewGroup) drawerLayout.findViewById(menuItemsContainer);
        this.menuProperties = menuProperties;
        // The content filter's result is bridged into an Rx Observable, and the following
        // filtering steps run on the io scheduler.
        this.visibleItemsObservable = RxBridge.create(contentFilter.filter(allMenuItems)).observeOn(Schedulers.io());

        // A caller can pass an explicit null for the varargs array, in which case only the content
        // filter applies.
        if (additionalFilterFunctions != null) {
            for (Func1<List<MenuItemWrapperStyle>, Observable<List<MenuItemWrapperStyle>>> f : additionalFilterFunctions) {
                // Each function receives the previous step's list and returns an Observable, so a
                // step may emit later or more than once. With f1 and f2, list L becomes f1(L) =
                // L1, then f2(L1) = L2, and L2 is what updateItemsVisibility sees.
                visibleItemsObservable = visibleItemsObservable.flatMap(f);
            }
        }
        // Switches delivery to the main thread, because updateItemsVisibility changes view
        // visibility.
        visibleItemsObservable = visibleItemsObservable.observeOn(AndroidSchedulers.mainThread());

        this.menuItemBuilder = menuItemBuilder;
        this.hasTopSpaceView = hasTopSpaceView;

        // Views are created for every item, filtered or not; filtering only toggles their
        // visibility later.
        buildMenu(new ArrayList<>(allMenuItems));
    }

    private void buildMenu(List<MenuItemWrapperStyle> menuItemStyleList) {
        menuItemViewList.clear();
        menuItemViewMap.clear();

        StyleHelper.applyBackground(menuContainer, menuProperties);

        final Context context = itemsContainer.getContext();

        // The optional top spacer is as tall as the status bar. It takes the first item's
        // primary-child styling when that child has a background color, and otherwise the menu
        // background.
        if (hasTopSpaceView) {
            View secondTabSpaceView = new View(context);
            String secondTabSpaceViewColor = null;
            // With an empty item list there is no first item to read a color from, so the spacer
            // falls back to the menu background.
            if (!menuItemStyleList.isEmpty()) {
                secondTabSpaceViewColor = menuItemStyleList.get(0).getPrimaryChild().getBackgroundColor();
            }
            if (secondTabSpaceViewColor != null) {
                StyleHelper.applyMenuItemProperties(secondTabSpaceView, null, menuItemStyleList.get(0).getPrimaryChild(), menuProperties);
            } else {
                StyleHelper.applyBackground(secondTabSpaceView, menuProperties);
            }
            itemsContainer.addView(secondTabSpaceView, ViewGroup.LayoutParams.MATCH_PARENT,
                    AndroidUtils.getStatusBarHeight(context.getResources()));
        }

        MenuItemView menuItemView;
        for (final MenuItemWrapperStyle menuItemStyle : menuItemStyleList) {
            // Items marked for iOS never get a view, so filtering and state restore cannot show
            // them.
            if (menuItemStyle.getOs() == MenuItemOs.ios) {
                continue;
            }
            menuItemView = null;
            // A failure while building one item is logged and that item skipped, so the rest of
            // the menu still builds. A null result, for a type the builder does not handle, is
            // skipped the same way.
            try {
                menuItemView = menuItemBuilder.buildItemView(context, itemsContainer, menuItemStyle, menuProperties);
            } catch (Exception e) {
                Logger.e(e);
            }
            if (menuItemView != null) {
                itemsContainer.addView(menuItemView.getItemView());
                menuItemViewList.add(menuItemView);
                menuItemViewMap.put(menuItemView.getMenuItemStyle().getId(), menuItemView);
                // The drawer is closed first if the item asks for it, then every highlight is
                // cleared, then the click is forwarded; lastSelectedAction is reset only after the
                // external listener returns.
                menuItemView.setMenuItemListener(new MenuItemListener() {
                    @Override
                    public void onClick(MenuItemWrapperStyle menuItemStyle) {
                        if (menuItemStyle.isHideMenuOnClick()) {
                            hide();
                        }
                        for (MenuItemView menuItemView : menuItemViewList) {
                            menuItemView.setSelected(false);
                        }
                        if (listener != null) {
                            listener.onClick(menuItemStyle);
                        }
                        lastSelectedAction = null;
                    }

                    // Switch toggles are only forwarded; they neither close the drawer nor change
                    // the selection.
                    @Override
                    public void onSwitch(MenuItemWrapperStyle menuItemStyle, boolean isOn) {
                        if (listener != null) {
                            listener.onSwitch(menuItemStyle, isOn);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When disabled, the drawer is locked closed, so it cannot be swiped open either.
        final int mode = enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawerLayout.setDrawerLockMode(mode, GravityCompat.START);
    }

    @Override
    public void onResume() {
        // Each resume creates a fresh subscription, so the whole filter chain runs again and its
        // result reapplies visibility.
        menuItemsSubscription = visibleItemsObservable.subscribe(new Action1<List<MenuItemWrapperStyle>>() {
            @Override
            public void call(List<MenuItemWrapperStyle> menuItemStyles) {
                updateItemsVisibility(menuItemStyles);
            }
        });
    }

    @Override
    public void onPause() {
        // Guards against a pause that comes before any resume, and against a subscription that has
        // already ended.
        if (menuItemsSubscription != null && !menuItemsSubscription.isUnsubscribed()) {
            menuItemsSubscription.unsubscribe();
        }
    }

    @Override
    public void show() {
        // The analytics event is sent on every call, even when the drawer is already open.
        analytics.sendEvent(Events.just("menu_open_lobby"));
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void hide() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean isShown() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void showItemByAction(Action action) {
        // The iterator allows removal while looping. Only the first view carrying the action is
        // re-shown, and only if its id was in the last filter result; otherwise it stays GONE even
        // though the action is no longer hidden.
        for (Iterator<Action> it = hiddenItems.iterator(); it.hasNext(); ) {
            Action actionItem = it.next();
            if (action.equals(actionItem)) {
                MenuItemView itemView = findItemByAction(action);
                if (itemView != null) {
                    boolean isItemVisible = visibleItems.contains(itemView.getMenuItemStyle().getId());
                    itemView.getItemView().setVisibility(isItemVisible ? View.VISIBLE : View.GONE);
                    itemView.onVisibilityChanged(isItemVisible);
                }
                it.remove();
            }
        }
    }

    @Override
    public void hideItemByAction(Action action) {

        // Hides every view carrying the action, and drops the highlight first if that action is
        // the selected one.
        for (MenuItemView itemView : menuItemViewList) {
            if (action.equals(itemView.getMenuItemStyle().getAction())) {
                if (lastSelectedAction != null && lastSelectedAction.equals(action)) {
                    // deselect previously selected
                    setSelectedScreenAction(null);
                }
                itemView.getItemView().setVisibility(View.GONE);
            }
        }
        // The action is recorded even when no view matches, so later filter emissions keep such
        // items hidden.
        if (!hiddenItems.contains(action)){
            hiddenItems.add(action);
        }
    }

    /**
     * Example: if the filter emits ids {a, b} and b's action is in hiddenItems, then a is VISIBLE,
     * b is GONE, and any item c is GONE; each view is also told its new state.
     */
    private void updateItemsVisibility(List<MenuItemWrapperStyle> menuItemStyles) {
        visibleItems.clear();
        for (MenuItemWrapperStyle menuItemStyle : menuItemStyles) {
            visibleItems.add(menuItemStyle.getId());
        }

        final int childCount = menuItemViewList.size();
        for (int i = 0; i < childCount; i++) {
            final MenuItemView menuItemView = menuItemViewList.get(i);
            final boolean isItemVisible;
            if (!visibleItems.contains(menuItemView.getMenuItemStyle().getId())
                    || hiddenItems.contains(menuItemView.getMenuItemStyle().getAction())) {
                isItemVisible = false;
            } else {
                isItemVisible = true;
            }
            menuItemView.getItemView().setVisibility(isItemVisible ? View.VISIBLE : View.GONE);
            menuItemView.onVisibilityChanged(isItemVisible);
        }
    }

    /**
     * Returns the first view whose action equals the given one, skipping items with no action; it
     * returns null if none matches.
     */
    private MenuItemView findItemByAction(Action action) {
        for (MenuItemView menuItemView : menuItemViewList) {
            Action itemAction = menuItemView.getMenuItemStyle().getAction();
            if (itemAction == null) {
                continue;
            }
            if (menuItemView.getMenuItemStyle().getAction().equals(action)) {
                return menuItemView;
            }
        }
        return null;
    }

    @Override
    public void setItemActionListener(final MenuItemActionListener listener) {
        // Adapts the external listener. Items with no action are not forwarded, and the item name
        // is passed through I18N.get. Passing null removes forwarding, but taps still close the
        // drawer and clear the highlight.
        if (listener != null) {
            setListener(new MenuItemListener() {
                @Override
                public void onClick(MenuItemWrapperStyle menuItemStyle) {
                    Action action = menuItemStyle.getAction();
                    if (action != null) {
                        listener.onItemClick(action, menuItemStyle.getId(), I18N.get(menuItemStyle.getName()),
                                menuItemStyle.getMenuItemWrapperActionData());
                    }
                }

                @Override
                public void onSwitch(MenuItemWrapperStyle menuItemStyle, boolean isOn) {
                    Action action = menuItemStyle.getAction();
                    if (action != null) {
                        listener.onItemSwitch(action, menuItemStyle.getId(), I18N.get(menuItemStyle.getName()),
                                menuItemStyle.getMenuItemWrapperActionData(), isOn);
                    }
                }
            });
        } else {
            setListener(null);
        }
    }

    /**
     * Every highlight is cleared first. A view is then highlighted only when its action is the
     * same enum constant as the argument and is one of ACTIONS_TO_BE_SELECTED. So null or a
     * non-selectable action leaves lastSelectedAction null.
     */
    public void setSelectedScreenAction(Action action) {
        lastSelectedAction = null;
        for (MenuItemView menuItemView : menuItemViewList) {
            menuItemView.setSelected(false);
            MenuItemWrapperStyle style = menuItemView.getMenuItemStyle();
            if ((style.getAction() == action) && ACTIONS_TO_BE_SELECTED.contains(style.getAction())) {
                menuItemView.setSelected(true);
                lastSelectedAction = action;
            }
        }
    }

    public Action getSelectedScreenAction() {
        return lastSelectedAction != null ? lastSelectedAction : Action.None;
    }

    /**
     * Each key is written only when it has content, so restoreState reads null for empty sets.
     * Null ids and null actions are skipped.
     */
    public void saveState(Bundle out) {
        if (!visibleItems.isEmpty()) {
            ArrayList<String> visibleIdList = new ArrayList<>();
            for (String id : visibleItems) {
                if (id != null) {
                    visibleIdList.add(id);
                }
            }
            out.putStringArrayList(MENU_VISIBLE_ITEM_ACTIONS, visibleIdList);
        }
        
        if (lastSelectedAction != null) {
            out.putString(MENU_LAST_SELECTED_ACTION, lastSelectedAction.name());
        }

        if (!hiddenItems.isEmpty()) {
            ArrayList<String> hiddenActionList = new ArrayList<>();
            // Action names are written at most once each.
            for (Action action : hiddenItems) {
                if (action != null) {
                    String actionName = action.name();
                    if (!hiddenActionList.contains(actionName)) {
                        hiddenActionList.add(actionName);
                    }
                }
            }

            out.putStringArrayList(MENU_HIDDEN_ITEM_ACTIONS, hiddenActionList);
        }

    }

    /**
     * Must run after construction, because it looks up views built there. Every view is set GONE
     * first, so with no saved id list the whole menu stays hidden until the next filter emission.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            visibleItems.clear();
            ArrayList<String> visibleIdList = savedInstanceState.getStringArrayList(MENU_VISIBLE_ITEM_ACTIONS);

            for (MenuItemView menuItemView : menuItemViewList) {
                menuItemView.getItemView().setVisibility(View.GONE);
            }

            // Saved ids with no matching view are dropped, both from the screen and from
            // visibleItems.
            if (visibleIdList != null && !visibleIdList.isEmpty()) {
                for (String id : visibleIdList) {
                    MenuItemView itemView = menuItemViewMap.get(id);
                    if (itemView != null) {
                        itemView.getItemView().setVisibility(View.VISIBLE);
                        visibleItems.add(itemView.getMenuItemStyle().getId());
                    }
                }
            }
            
            // Action.valueOf throws IllegalArgumentException if the saved name is not an Action
            // constant.
            String actionName = savedInstanceState.getString(MENU_LAST_SELECTED_ACTION);
            if (actionName != null) {
                Action lastSelectedAction = Action.valueOf(actionName);
                setSelectedScreenAction(lastSelectedAction);
            }
    
            ArrayList<String> hiddenActionList = savedInstanceState.getStringArrayList(MENU_HIDDEN_ITEM_ACTIONS);

            // Hidden actions are reapplied after the selection is restored, so a selected action
            // that was hidden gets deselected again.
            if (hiddenActionList != null && !hiddenActionList.isEmpty()) {
                for (String hiddenActionName : hiddenActionList) {
                    hideItemByAction(Action.valueOf(hiddenActionName));
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Setters
    //----------------------------------------------------------------------------------------------

    public void setListener(MenuItemListener l) {
        // Holds a single listener; each call replaces the previous one.
        listener = l;
    }
}
