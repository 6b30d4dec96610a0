/*
 * RecyclerView adapter that shows a list of games as 10x10 tiles with single-line titles, styled
 * with gameItemStyle. The list is kept by reference, not copied, so whoever changes it must notify
 * the adapter. Every bound tile receives its game info and the one shared callback.
 */
package com.bralevo.unified.gameadvisor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.view.GameItemView;

import java.util.List;

public class GameAdvisorGamesAdapter extends RecyclerView.Adapter<GameAdvisorGamesAdapter.ViewHolder> {

	private final List<LobbyGameInfo> gameList;

	private final IGameItemView.ICallback callback;
	private final IMiddleLayer middleLayer;
	private final Style gameItemStyle;

	private final float itemsInRow;

	public GameAdvisorGamesAdapter(List<LobbyGameInfo> gameList, float itemsInRow,
								   IGameItemView.ICallback callback, IMiddleLayer middleLayer, Style gameItemStyle) {
		this.gameList = gameList;
		this.itemsInRow = itemsInRow;
		this.callback = callback;
		this.middleLayer = middleLayer;
		this.gameItemStyle = gameItemStyle;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		GameItemView view = GameItemView.newInstance(viewGroup.getContext(), viewGroup,
				IGameItemView.Type.TILE_10x10, gameItemStyle, middleLayer);
		view.setTitleSingleLine();
		return new ViewHolder(view);
	}

	private int getItemHeight(ViewGroup viewGroup, boolean tablet) {
		final int definedHeight = viewGroup.getResources().getDimensionPixelSize(R.dimen.game_advisor_game_item_height);
		final int itemHeight;
		if (tablet) {
			itemHeight = definedHeight;
		} else {
			itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		return itemHeight;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {
		GameItemView itemView = viewHolder.getView();
		LobbyGameInfo gameInfo = gameList.get(i);

		// The key is the game id followed by this class's simple name. For example, id "42" gives
		// "42GameAdvisorGamesAdapter", which differs from the bare id.
		itemView.update(gameInfo, gameInfo.getId() + getClass().getSimpleName());
		// Set again on every bind, because a recycled tile may still hold an earlier binding.
		itemView.setCallback(callback);
	}

	@Override
	public int getItemCount() {
		return gameList.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		public GameItemView getView() {
			// The cast holds because onCreateViewHolder only ever creates GameItemView instances.
			return (GameItemView) itemView;
		}

	}

}
