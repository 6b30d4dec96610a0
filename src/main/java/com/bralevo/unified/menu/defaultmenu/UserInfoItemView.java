/*
 * Shows the player's name and balance, or a localized login label when logged out, in a row whose
 * click reports the item. The constructor renders the current user state once. It then ties a
 * subscription to the user state stream to the row's window attachment: attaching subscribes and
 * redraws on the main thread for each new state, and detaching unsubscribes. A reattached row
 * therefore subscribes again and keeps showing the latest state.
 */
package com.bralevo.unified.menu.defaultmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.middle.model.menu.MenuProperties;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.UserState;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.menu.MenuItemView;
import com.bralevo.unified.utils.StyleHelper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The player's name and balance at the top of the drawer, kept current while the view is attached.
 * Logged out it invites to log in, and a tap reports the item.
 */
class UserInfoItemView extends MenuItemView {

    private final IMiddleLayer middleLayer;
    private TextView name;
    private TextView balance;
    /**
     * Set only while the row is attached; null otherwise.
     */
    private Subscription subscription;

    UserInfoItemView(Context context, ViewGroup parent, MenuItemWrapperStyle itemStyle, MenuProperties properties,
                     IMiddleLayer middleLayer) {
        super(context, parent, itemStyle, properties);
        this.middleLayer = middleLayer;
        // show() writes into name and balance, so onViewCreated must have found them before this
        // call. The first render does not wait for an attachment.
        show(middleLayer.getUserService().getUserState());
        getItemView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Stream errors are only printed, which ends that subscription until the row is
                // attached again.
                subscription = RxBridge.create(UserInfoItemView.this.middleLayer.getUserService().getUserStateObservable())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(UserInfoItemView.this::show, Throwable::printStackTrace);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_menu_item_user_info, parent, false);
    }

    @Override
    protected void onViewCreated(View view) {
        name = view.findViewById(R.id.menu_user_name);
        balance = view.findViewById(R.id.menu_user_balance);
        Style primaryChild = itemStyle.getPrimaryChild();
        if (primaryChild != null) {
            StyleHelper.applyMenuItemProperties(view, name, primaryChild, properties);
        }
        view.setOnClickListener(v -> notifyClick());
    }

    private void show(UserState userState) {
        // A null state counts as logged out. Example: a logged-in state shows the name and
        // balance; after logout the name field shows the login label and the balance is hidden.
        if (userState != null && userState.isLoggedIn) {
            name.setText(userState.userName);
            balance.setText(userState.totalBalance);
            balance.setVisibility(View.VISIBLE);
        } else {
            name.setText(I18N.get("LOBBY_BUTTON_LOGIN"));
            balance.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
    }
}
