/*
 * Defines the three roles of the game advisor screen. The navigator adds goToLobby to the common
 * navigator. The view receives tab lists, content refreshes, tab position and errors. The abstract
 * presenter takes tab, hide-temporarily, save-state and close events.
 */
package com.bralevo.unified.gameadvisor;

import android.os.Bundle;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.ui.IView;

import java.util.List;

public interface GameAdvisorContract {

    interface Navigator extends ICommonNavigator {
        void goToLobby();
    }

    interface View extends IView {
        void setupTabs(List<GameAdvisorModel.Item> items);

        void refreshContent(List<GameAdvisorModel.Item> items);

        void setCurrentContentItem(int position);

        void hideTabsLayout(boolean hide);

        void checkHideTemporarily(boolean checked);

        int getSelectedTabPosition();

        void showError(String errorMsg);
    }

    /**
     * The abstract methods are package-private, so only a presenter in this package can implement
     * them.
     */
    abstract class Presenter extends BasePresenterWithGameItem<GameAdvisorContract.View, GameAdvisorContract.Navigator> {

        public Presenter(GameAdvisorContract.View view, GameAdvisorContract.Navigator navigator, MiddleLayer middleLayer) {
            // Every advisor presenter passes the same fixed label to the base presenter.
            super(view, navigator, middleLayer, "Game Advisor");
        }

        abstract void onHideTemporarily(boolean checked);

        abstract void onSubTabClicked(GameAdvisorModel.TabsItem tabsItem, GameAdvisorModel.Item item);

        abstract void onTabReselected(int position);

        abstract void onTabSelected(int position);

        abstract void onSaveInstanceState(Bundle outState);

        abstract void onClose();

        abstract void onTabUnselected(int position);
    }
}
