/*
 * Lists a game tour's games in a grid under a header and offers a button that starts the tour.
 * newInstance uses Builder to store the tour model in the fragment arguments under GAME_TOUR, and
 * createPresenter reads it back to build the presenter. onViewCreated sets up the header, the grid
 * with a single GamesSection of 10x10 tiles, and the button style from the "style:game_tour"
 * config. The presenter then fills the grid through showGames and receives the start click through
 * startTourClicked.
 */
package com.bralevo.unified.gametour;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.recycler.SectionableSpanSizeLookup;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public class GameTourFragment extends HeaderFragment<GameTourContract.Presenter, GameTourContract.Navigator> implements GameTourContract.View {

    /**
     * Argument key shared by Builder.setupArgs, which writes it, and createPresenter, which reads
     * it.
     */
    private static final String GAME_TOUR = "gameTour";

    private RecyclerView gamesList;
    private SectionableRecyclerAdapter adapter;
    private GamesSection gamesSection;

    @Override
    protected GameTourContract.Presenter createPresenter(Bundle savedInstanceState) {
        // Expects the arguments that Builder created.
        GameTourModel gameTourModel = getArguments().getParcelable(GAME_TOUR);
        return new GameTourPresenter(this, navigator, getMiddle(), "GameTour", gameTourModel);
    }

    public static GameTourFragment newInstance(GameTourModel gameTourModel) {
        // The header shows a back button and no search.
        return new Builder(gameTourModel).withBack().noSearch().build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_tour, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_GAME_TOUR_TITLE"));

        // The adapter starts empty; the games section is added below, once its tile style is
        // known.
        adapter = new SectionableRecyclerAdapter(null, null);
        gamesList = (RecyclerView)findViewById(R.id.games_list);

        // The column count comes from a resource, so it can differ by device configuration. The
        // span lookup is built from both the adapter and the layout manager.
        int columns = getResources().getInteger(R.integer.opened_category_fixed_columns_type_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new SectionableSpanSizeLookup(adapter, layoutManager));
        gamesList.setLayoutManager(layoutManager);
        gamesList.setAdapter(adapter);

        // A cache size of 0 means rows scrolled off screen are not kept in the RecyclerView's view
        // cache and are bound again when they return.
        gamesList.setItemViewCacheSize(0);

        Style commonStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle("style:game_tour");
        Button startGameTour = (Button) findViewById(R.id.start_game_tour);

        StyleHelper.applyButtonStyle(startGameTour, commonStyle.getContentStyle("button:start_game_tour"));

        Properties properties = commonStyle.getProperties();

        // The game tile style is looked up by the name given in the "style:game_tour" properties.
        Style gameTileStyle = getMiddle().getLobbyRepository().getStyles().get(properties.getGameTileStyle());
        gamesSection = new GamesSection(getContext(), getMiddle(),
                new GameItemCallbackWithPresenter(presenter), gameTileStyle, "gameTour");

        // The tile type is set before the section is added to the adapter.
        gamesSection.setType(IGameItemView.Type.TILE_10x10);
        adapter.addSection(gamesSection);

        startGameTour.setText(I18N.get("LOBBY_GAME_TOUR_START_GAME_TOUR"));
        startGameTour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startTourClicked();
            }
        });

        StyleHelper.applyViewStyle(findViewById(R.id.start_game_tour_container), commonStyle);
    }

    @Override
    protected String getConfigType() {
        // Same config key as the style lookup in onViewCreated.
        return "style:game_tour";
    }

    @Override
    public void showGames(List<LobbyGameInfo> games) {
        // Clearing first makes each call replace the section's content instead of appending to it.
        gamesSection.clear();
        gamesSection.addAll(games);
    }


    /**
     * Builds the fragment with the tour model placed in its arguments; header options such as
     * withBack come from the base builder.
     */
    public static class Builder extends HeaderFragment.Builder<GameTourFragment> {

        private final GameTourModel gameTour;

        public Builder(GameTourModel gameTourModel) {
            this.gameTour = gameTourModel;
        }

        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            args.putParcelable(GAME_TOUR, gameTour);
        }

        @Override
        protected GameTourFragment createFragment() {
            return new GameTourFragment();
        }
    }
}
