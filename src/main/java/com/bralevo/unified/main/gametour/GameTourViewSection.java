/*
 * Renders one game tour as a single list row. The holder wires taps on the row and on the info
 * button to the listener once, at creation. Each bind sets the localized title and rebuilds the
 * icon strip from the tour's game ids. It looks each game up in the lobby repository and loads its
 * small icon for the user's current login state.
 */
package com.bralevo.unified.main.gametour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.recycler.BaseViewHolder;
import com.bralevo.unified.recycler.SingleRowSection;
import com.bralevo.unified.utils.GlideImageProvider;

/**
 * Offer of a game tour: its title and the icons of its games. A tap opens the tour, the info
 * button explains game tours.
 */
public class GameTourViewSection extends SingleRowSection<GameTourViewSection.ViewHolder> {

    /**
     * Callbacks for the row: a tap on the row passes the section's tour, a tap on the info button
     * passes nothing.
     */
    public interface Listener {
        void onGameTourClicked(GameTourModel gameTour);

        void onGameTourInfoClicked();
    }

    /**
     * Upper bound on icons shown; games that are not found or have no icons are skipped and do not
     * count toward it.
     */
    private static final int MAX_ICONS = 5;

    private final GameTourModel gameTour;
    private final IMiddleLayer middleLayer;
    private final Listener listener;

    public GameTourViewSection(Context context, GameTourModel gameTour, IMiddleLayer middleLayer, Listener listener) {
        super(context);
        this.gameTour = gameTour;
        this.middleLayer = middleLayer;
        this.listener = listener;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_game_tour, parent, false));
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bind(position);
    }

    public class ViewHolder extends BaseViewHolder {

        private final TextView title;
        private final LinearLayout icons;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.main_game_tour_title);
            icons = itemView.findViewById(R.id.main_game_tour_icons);
            itemView.setOnClickListener(v -> listener.onGameTourClicked(gameTour));
            itemView.findViewById(R.id.main_game_tour_info).setOnClickListener(v -> listener.onGameTourInfoClicked());
        }

        @Override
        public void bind(int position) {
            title.setText(I18N.get("LOBBY_GAME_TOUR_TITLE"));
            // Cleared first because a recycled holder would otherwise keep the icons added by its
            // previous bind.
            icons.removeAllViews();
            // Read on every bind, so the icon variant follows the login state at bind time.
            boolean loggedIn = middleLayer.getUserService().getUserState().isLoggedIn;
            int margin = itemView.getResources().getDimensionPixelSize(R.dimen.item_spacing);
            int count = 0;
            for (String gameId : gameTour.getGames()) {
                LobbyGameInfo game = middleLayer.getLobbyRepository().getLobbyGame(gameId);
                if (game == null || game.getIcons() == null) {
                    continue;
                }
                ImageView icon = new ImageView(itemView.getContext());
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Width 0 with weight 1 splits the strip evenly among the icons added, so three
                // icons each take a third of the space left after margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                // Every icon, the last one included, gets the right margin.
                params.rightMargin = margin;
                icons.addView(icon, params);
                new GlideImageProvider().setImageURI(icon, game.getIcons().getIcon10x10(loggedIn));
                // The pre-increment counts the icon just added, so the loop stops after the fifth;
                // a tour with 8 usable games shows 5.
                if (++count == MAX_ICONS) {
                    break;
                }
            }
        }
    }
}
