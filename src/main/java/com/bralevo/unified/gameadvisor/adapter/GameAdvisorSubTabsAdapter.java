/*
 * RecyclerView adapter that lists a composite tab's sub-items as styled text rows. Each row
 * mirrors its item's selected flag and carries the item as its tag. The list is kept by reference.
 */
package com.bralevo.unified.gameadvisor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.gameadvisor.GameAdvisorModel;
import com.bralevo.unified.gameadvisor.view.GameAdvisorSubTabItemView;

import java.util.List;

public class GameAdvisorSubTabsAdapter extends RecyclerView.Adapter<GameAdvisorSubTabsAdapter.ViewHolder> {

	private final List<GameAdvisorModel.Item> itemList;

	private final View.OnClickListener onItemClickListener;

	private final Style styleConfig;

	public GameAdvisorSubTabsAdapter(List<GameAdvisorModel.Item> itemList, View.OnClickListener onItemClickListener,
									 Style styleConfig) {
		this.itemList = itemList;
		this.onItemClickListener = onItemClickListener;
		this.styleConfig = styleConfig;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = GameAdvisorSubTabItemView.newInstance(viewGroup.getContext());
		// One listener serves every row. It can tell which sub-item was clicked only from the tag
		// that updateFrom sets.
		view.setOnClickListener(onItemClickListener);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {
		viewHolder.updateFrom(itemList.get(i), styleConfig);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		public void updateFrom(GameAdvisorModel.Item subItem, Style styleConfig) {
			GameAdvisorSubTabItemView tabItemView = (GameAdvisorSubTabItemView) itemView;

			// Style is applied on every bind, because the view may be recycled.
			tabItemView.applyStyle(styleConfig);
			tabItemView.setText(subItem.getName());

			itemView.setSelected(subItem.isSelected());
			// The tag is replaced on each bind, so a recycled row always points to the item it
			// currently shows.
			itemView.setTag(subItem);
		}

	}

}
