/*
 * ViewPager adapter that turns each root model item into a page view by item type: 1 is a
 * composite with sub-tabs, 2 is web content and 3 is a game list. A composite page shows its
 * active sub-item's view if one is set, and otherwise its sub-tab list. Each page object is the
 * view itself. The callback and the two styles are passed down to the views that need them.
 */
package com.bralevo.unified.gameadvisor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.gameadvisor.GameAdvisorModel;
import com.bralevo.unified.gameadvisor.view.GameAdvisorGamesView;
import com.bralevo.unified.gameadvisor.view.GameAdvisorSubTabsView;
import com.bralevo.unified.gameadvisor.view.GameAdvisorWebView;

import java.util.ArrayList;
import java.util.List;

public class GameAdvisorPagerAdapter extends PagerAdapter {

	private final List<GameAdvisorModel.Item> itemList = new ArrayList<>();

	private final IMiddleLayer middleLayer;
	private final GameAdvisorAdapterCallback callback;
	private final Style styleConfig;
	private final Style gameItemStyle;

	public GameAdvisorPagerAdapter(GameAdvisorAdapterCallback callback, IMiddleLayer middleLayer, Style styleConfig, Style gameItemStyle) {
		this.callback = callback;
		this.middleLayer = middleLayer;
		this.styleConfig = styleConfig;
		this.gameItemStyle = gameItemStyle;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, because instantiateItem returns the created view as the page key.
		return object == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewGroup viewGroup = createAppropriateView(container.getContext(), itemList.get(position));
		container.addView(viewGroup);
		return viewGroup;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Objects that are not model items, or items no longer in the list, report POSITION_NONE,
		// which makes ViewPager destroy and rebuild that page on notifyDataSetChanged. Pages here
		// are ViewGroups, so every page takes this path.
		int position = POSITION_NONE;
		if (object instanceof GameAdvisorModel.Item) {
			position = itemList.indexOf(object);
		}
		if (position < 0) {
			position = POSITION_NONE;
		}
		return position;
	}

	public void setItems(List<GameAdvisorModel.Item> itemList) {
		this.itemList.clear();
		// Copies the entries into the adapter's own list, so later changes to the caller's list do
		// not show until setItems is called again.
		this.itemList.addAll(itemList);
		notifyDataSetChanged();
	}

	private ViewGroup createAppropriateView(Context context, GameAdvisorModel.Item item) {
		ViewGroup viewGroup;
		// The type code selects both the cast and the view built. A wrong pairing of code and
		// class fails with ClassCastException.
		switch (item.getItemType()) {
			// composite item with sub tabs
			case 1:
				viewGroup = createCompositeView(context, (GameAdvisorModel.TabsItem) item);
				break;

			case 3:
				viewGroup = createGamesView(context, (GameAdvisorModel.GamesItem) item);
				break;

			case 2:
				viewGroup = createWebView(context, (GameAdvisorModel.WebItem) item);
				break;

			default:
				// Any type other than 1, 2 or 3 stops page creation here.
				throw new IllegalArgumentException("Unknown item type: " + item.getItemType());
		}
		return viewGroup;
	}

	private ViewGroup createGamesView(Context context, GameAdvisorModel.GamesItem item) {
		GameAdvisorGamesView gamesView = GameAdvisorGamesView.newInstance(context, middleLayer, gameItemStyle);
		gamesView.update(item, callback);
		return gamesView;
	}

	private ViewGroup createWebView(Context context, GameAdvisorModel.WebItem item) {
		GameAdvisorWebView webView = GameAdvisorWebView.newInstance(context);
		webView.update(item);
		return webView;
	}

	private ViewGroup createSubTabsView(Context context, GameAdvisorModel.TabsItem item) {
		GameAdvisorSubTabsView subTabsView = GameAdvisorSubTabsView.newInstance(context);
		subTabsView.update(item, callback, styleConfig);
		return subTabsView;
	}

	private ViewGroup createCompositeView(Context context, GameAdvisorModel.TabsItem item) {
		ViewGroup viewGroup;
		// Calls createAppropriateView again with the active sub-item, so that sub-item's own type
		// decides the page.
		if (item.getActiveSubItem() != null) {
			// we already have active item
			viewGroup = createAppropriateView(context, item.getActiveSubItem());
		} else {
			// show tabs
			viewGroup = createSubTabsView(context, item);
		}
		return viewGroup;
	}

}
