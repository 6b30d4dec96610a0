/*
 * Groups the submenu screen's MVP interfaces. The presenter receives row clicks and toggle
 * changes. The view shows the title and rows, redraws them, and shows the fingerprint dialog. The
 * navigator adds menu-action handling to the common navigation.
 */
package com.bralevo.unified.submenu;

import com.bralevo.middle.model.menu.MenuItemWrapperStyle;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

public final class SubmenuContract {
    private SubmenuContract() {
        //hidden
    }

    public interface Presenter extends HeaderContract.Presenter {
        void onItemClick(SubmenuItem item);

        void onItemChanged(SubmenuItem item, boolean isChecked);
    }

    public interface View extends IView {
        void showTitle(String title);
        void showItems(List<SubmenuItem> items);

        /**
         * Redraws rows that are already shown, after their enabled state was changed in place.
         */
        void updateItems();

        void showFingerprintEnabledDialog();
    }

    public interface Navigator extends ICommonNavigator {
        void handleMenuAction(MenuItemWrapperStyle style);
    }
}
