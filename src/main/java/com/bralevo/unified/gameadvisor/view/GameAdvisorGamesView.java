/*
 * Shows a list of games in a RecyclerView inside a frame. Build it with newInstance: inflation
 * runs onFinishInflate, which finds the recycler and picks a layout manager from device type and
 * orientation, and only then are the middle layer and item style stored. Call update after that,
 * since it hands those two fields to a new adapter along with the game list; before then they are
 * still null.
 */
package com.bralevo.unified.gameadvisor.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.gameadvisor.GameAdvisorModel;
import com.bralevo.unified.gameadvisor.adapter.GameAdvisorAdapterCallback;
import com.bralevo.unified.gameadvisor.adapter.GameAdvisorGamesAdapter;

public class GameAdvisorGamesView extends FrameLayout {

    private RecyclerView recycler;
    private GameAdvisorGamesAdapter adapter;
    private IMiddleLayer middleLayer;
    private Style gameItemStyle;
    private boolean isGrid = false;

    public static GameAdvisorGamesView newInstance(Context context, IMiddleLayer middleLayer, Style gameItemStyle) {
        // The cast only succeeds if the root of this layout is a GameAdvisorGamesView, and
        // inflation has already run onFinishInflate by the time the fields below are set.
        GameAdvisorGamesView view = (GameAdvisorGamesView) View.inflate(context, R.layout.view_game_advisor_content_games, null);
        view.middleLayer = middleLayer;
        view.gameItemStyle = gameItemStyle;
        return view;
    }

    public GameAdvisorGamesView(Context context) {
        super(context);
    }

    public GameAdvisorGamesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAdvisorGamesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(false);
        // The layout manager is chosen only here, once per inflation, so a later change of
        // orientation does not switch it.
        recycler.setLayoutManager(createLayoutManager());
    }

    public void update(GameAdvisorModel.GamesItem tabsItem, GameAdvisorAdapterCallback adapterCallback) {
        Context context = getContext();
        Resources resources = context.getResources();

        //Read page item count from config.
        TypedValue item_count = new TypedValue();
        // The resource is resolved as a TypedValue because the page item count is read as a float,
        // not an int.
        getResources().getValue(R.dimen.game_advisor_page_item_count, item_count, true);

        // Example: in landscape with a configured count of 2.5, the adapter gets 2.5; in portrait
        // it gets 0.0f. Each call replaces the previous adapter.
        adapter = new GameAdvisorGamesAdapter(tabsItem.getGameInfoList(), AndroidUtils.isLandscape(context) ? item_count.getFloat() : 0.0f, adapterCallback, middleLayer, gameItemStyle);
        recycler.setAdapter(adapter);
    }

    /**
     * Example: a tablet gets a grid using the tablet column count in either orientation; a phone
     * in portrait gets a grid using the phone column count; a phone in landscape gets one
     * horizontal row, and the column count read earlier goes unused.
     */
    private RecyclerView.LayoutManager createLayoutManager() {
        Context context = getContext();
        Resources resources = context.getResources();
        int gridColumnCount;
        if (AndroidUtils.isTablet(context)) {
            gridColumnCount = resources.getInteger(R.integer.game_advisor_tablet_grid_column_count);
        } else {
            gridColumnCount = resources.getInteger(R.integer.game_advisor_grid_column_count);
        }
        RecyclerView.LayoutManager result;
        if (!AndroidUtils.isLandscape(context) || AndroidUtils.isTablet(context)) {
            result = new GridLayoutManager(context, gridColumnCount);
        } else {
            result = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }
        return result;
    }
}
