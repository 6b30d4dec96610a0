/*
 * Builds one list row from a title, a game list and tile settings. The row's holder sets up a
 * horizontal nested RecyclerView once. Each bind applies the section style to the whole row, binds
 * the title and more link through SectionTitle, and installs a new GamesRowAdapter. That adapter
 * creates GameItemView tiles with the type, tile style, middle layer, column count and section id,
 * then gives each tile its game, a key built from the game id and section id, and the shared
 * callback.
 */
package com.bralevo.unified.main.openedcategory;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.recycler.NestedRecyclerViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.GameItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * One category as a title row above a horizontally scrolling row of tiles. columns is the number
 * of tiles the screen width holds, so a fraction lets the next tile peek in.
 */
public class HorizontalGamesSection extends SingleRowSection<HorizontalGamesSection.ViewHolder> {

    private final MiddleLayer middleLayer;
    private final String title;
    private final List<LobbyGameInfo> games;
    private final IGameItemView.Type type;
    private final Style tileStyle;
    private final Style sectionStyle;
    /**
     * A float so the count can be fractional; it is passed unchanged to each
     * GameItemView.newInstance.
     */
    private final float columns;
    private final String sectionId;
    private final IGameItemView.ICallback callback;
    private final boolean showMore;
    private final Runnable onMore;

    public HorizontalGamesSection(Context context, MiddleLayer middleLayer, String title, List<LobbyGameInfo> games,
                                  IGameItemView.Type type, Style tileStyle, Style sectionStyle, float columns,
                                  String sectionId, IGameItemView.ICallback callback, boolean showMore, Runnable onMore) {
        super(context);
        this.middleLayer = middleLayer;
        this.title = title;
        // Copied so later changes to the caller's list do not alter what the row binds or counts.
        this.games = new ArrayList<>(games);
        this.type = type;
        // Resolved once here through GamesSection.tileStyleOrDefault; the result, not the
        // argument, is what every tile receives.
        this.tileStyle = GamesSection.tileStyleOrDefault(tileStyle);
        this.sectionStyle = sectionStyle;
        this.columns = columns;
        this.sectionId = sectionId;
        this.callback = callback;
        this.showMore = showMore;
        this.onMore = onMore;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_horizontal_games, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends NestedRecyclerViewHolder {

        private final RecyclerView gamesList;

        ViewHolder(View itemView) {
            super(itemView);
            gamesList = itemView.findViewById(R.id.main_section_games);
            gamesList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            gamesList.setNestedScrollingEnabled(false);
        }

        @Override
        public void bind(int position) {
            if (sectionStyle != null) {
                // Applied to the whole row view rather than only the list, so the title area gets
                // the section styling too.
                StyleHelper.applyViewStyle(itemView, sectionStyle);
            }
            SectionTitle.bind(itemView, title, sectionStyle, showMore, onMore);
            // A new adapter on each bind rebuilds the tiles from the current games; false lets it
            // reuse existing tile views, since every tile has the same view type.
            gamesList.swapAdapter(new GamesRowAdapter(), false);
        }

        @Override
        protected RecyclerView getNestedRecyclerView() {
            return gamesList;
        }
    }

    private class GamesRowAdapter extends RecyclerView.Adapter<GamesRowAdapter.TileHolder> {

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(GameItemView.newInstance(parent.getContext(), parent, type, tileStyle, middleLayer,
                    columns, sectionId));
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            LobbyGameInfo gameInfo = games.get(position);
            // The third argument concatenates game id and section id: game "g1" in section "top"
            // gives "g1top", so the same game shown in two sections gets distinct values.
            holder.view.update(gameInfo, type, gameInfo.getId() + sectionId);
            // Set on each bind; all tiles share the one callback passed to the section.
            holder.view.setCallback(callback);
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        class TileHolder extends RecyclerView.ViewHolder {

            final GameItemView view;

            TileHolder(GameItemView view) {
                super(view);
                this.view = view;
            }
        }
    }
}
