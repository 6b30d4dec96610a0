/*
 * Shows category tabs above a grid of game tiles, with both driven by InGameLobbyPresenter.
 * onViewCreated builds the grid, styles the views from the "screen_in_game_lobby:in_game_lobby"
 * config style, and wires the close button and the tab listener. It then calls presenter.onInit,
 * which calls back showCategories and showCategoryGames. Selecting a tab stores its index in
 * InGameLobbyViewModel and asks the presenter for that category's games. The view model is
 * parceled across recreation so the same tab is selected again. The current game id travels in the
 * arguments into the presenter, which hides that game.
 */
package com.bralevo.unified.ingamelobby;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.common.GameItemCallbackWithPresenter;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.main.openedcategory.fixedcolumns.GamesSection;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.recycler.SectionableSpanSizeLookup;
import com.bralevo.unified.recycler.SpacesItemDecoration;
import com.bralevo.unified.ui.BaseFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.List;

public class InGameLobbyFragment extends BaseFragment<InGameLobbyContract.Presenter, InGameLobbyContract.Navigator> implements InGameLobbyContract.View {
	public static final String CURRENT_GAME_ID = "currentGameId";

	public static final String VIEW_MODEL = "viewModel";
	private TabLayout tabLayout;
	private RecyclerView recyclerView;
	private Button close;
	private TextView title;
	private SectionableRecyclerAdapter adapter;
	private Style screenStyle;
	/**
	 * Holds only the selected tab index. It is assigned before presenter.onInit so the tab
	 * listener never sees it null.
	 */
	private InGameLobbyViewModel viewModel;
	@Override
	protected InGameLobbyContract.Presenter createPresenter(Bundle savedInstanceState) {
		// The arguments exist only when the fragment is built through newInstance.
		String currentGameId = getArguments().getString(CURRENT_GAME_ID);
		return new InGameLobbyPresenter(this, navigator, getMiddle(), currentGameId);
	}

	public static InGameLobbyFragment newInstance(String currentGameId) {
		final InGameLobbyFragment inGameLobbyFragment = new InGameLobbyFragment();
		final Bundle args = new Bundle();
		args.putString(CURRENT_GAME_ID, currentGameId);
		inGameLobbyFragment.setArguments(args);
		return inGameLobbyFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_in_game_lobby, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		screenStyle = getMiddle().getRepository().getCommonStyles().getConfigStyle("screen_in_game_lobby:in_game_lobby");
		title = findViewById(R.id.title);
		tabLayout = findViewById(R.id.tablayout);
		recyclerView = findViewById(R.id.recyclerView);
		close = findViewById(R.id.close_button);
		View root = findViewById(com.bralevo.ngm.nativeclient.hotspin88.R.id.root_layout);

		// Starts with no sections, and showCategoryGames fills it.
		adapter = new SectionableRecyclerAdapter(null);
		// The column count comes from an integer resource, with a separate value for 3x4 devices.
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(AndroidUtils.is3x4Device(getContext()) ? R.integer.in_game_lobby_columns3x4 : R.integer.in_game_lobby_columns));
		layoutManager.setSpanSizeLookup(new SectionableSpanSizeLookup(adapter, layoutManager));
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Only right and bottom gaps are added between tiles. Left and top stay zero.
		recyclerView.addItemDecoration(new SpacesItemDecoration(0,
				getResources().getDimensionPixelOffset(R.dimen.in_game_lobby_item_right_margin),
				0,
				getResources().getDimensionPixelOffset(R.dimen.in_game_lobby_item_bottom_margin)));

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.closeLicked();
			}
		});
		StyleHelper.applyViewStyle(root, screenStyle);
		StyleHelper.applyLabelStyle(title, screenStyle.getContentStyle("label:title"));
		StyleHelper.applyButtonStyle(close, screenStyle.getContentStyle("button:close"));
		StyleHelper.applyTabLayoutStyle(tabLayout, screenStyle, screenStyle.getContentStyle("button:tab"));

		title.setText(I18N.get("LOBBY_IN_GAME_LOBBY_TITLE"));
		close.setText(I18N.get("LOBBY_POPUP_CLOSE"));

		// Scrollable mode lets the tabs scroll sideways instead of all sharing the bar's width.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The index is recorded here so onSaveInstanceState saves whichever tab was shown
				// last.
				viewModel.selectedTab = tab.getPosition();
				presenter.categoryClicked((Category) tab.getTag());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// A new view model starts at tab 0. Selecting that tab fires onTabSelected, so the grid is
		// reloaded through categoryClicked. With no categories getTabAt returns null and nothing
		// is selected.
		if (savedInstanceState == null) {
			viewModel = new InGameLobbyViewModel();
			presenter.onInit();
			TabLayout.Tab tabAt = tabLayout.getTabAt(viewModel.selectedTab);
			if (tabAt != null) {
				tabAt.select();
			}
		} else {
			// onInit rebuilds the tabs and shows the first category. The restore then selects the
			// saved tab, so a saved index of 2 reloads the grid with category 2.
			viewModel = savedInstanceState.getParcelable(VIEW_MODEL);
			presenter.onInit();
			restoreStateFromViewModel();
		}
	}

	@Override
	protected String getScreenName() {
		return "in_game_lobby";//NON-NLS
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(VIEW_MODEL, viewModel);
	}

	@Override
	public void showCategories(List<Category> categories) {
		// Clearing first keeps a repeated onInit from duplicating tabs. Adding with false fires no
		// selection, which leaves that to the fragment. The tag carries the Category that the
		// listener casts back.
		tabLayout.removeAllTabs();
		for (Category category : categories) {
			TabLayout.Tab tab = tabLayout.newTab().setText(category.getName());
			tab.setTag(category);
			tabLayout.addTab(tab, false);
		}
	}

	@Override
	public void showCategoryGames(List<LobbyGameInfo> categoryGames) {
		// The adapter holds one section at a time, so each call replaces the grid. Tile style is
		// looked up by the game tile style name in the screen properties, and tile clicks go to
		// the presenter.
		adapter.clearSections();
		Style itemStyle = getMiddle().getRepository().getStyles().get(screenStyle.getProperties().getGameTileStyle());
		GamesSection gamesSection = new GamesSection(getContext(), getMiddle(), categoryGames,
				new GameItemCallbackWithPresenter(presenter), itemStyle, "inGameLobby");
		adapter.addSection(gamesSection);
	}

	/**
	 * An index outside the current tab count yields a null tab and no selection.
	 */
	private void restoreStateFromViewModel() {
		TabLayout.Tab tabAt = tabLayout.getTabAt(viewModel.selectedTab);
		if (tabAt != null) {
			tabAt.select();
		}
	}
}
