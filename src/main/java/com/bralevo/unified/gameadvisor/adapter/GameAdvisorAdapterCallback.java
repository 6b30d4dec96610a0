/*
 * Adds a sub-tab click hook to the game tile callback. GameAdvisorPagerAdapter passes one instance
 * to both its games views and its sub-tab views.
 */
package com.bralevo.unified.gameadvisor.adapter;

import com.bralevo.unified.gameadvisor.GameAdvisorModel;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

public interface GameAdvisorAdapterCallback extends IGameItemView.ICallback {

	void onSubTabClicked(GameAdvisorModel.TabsItem tabsItem, GameAdvisorModel.Item subItem);

}
