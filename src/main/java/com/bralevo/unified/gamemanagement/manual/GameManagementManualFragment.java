/*
 * A manual game management screen built on top of the storage panel base. onCreateView adds this
 * screen's layout into the base's container_fragment. onViewCreated wires the games list, the
 * Wi-Fi switch, the limit seek bar and the buttons to the presenter, which answers through
 * showGames, showNoGames, setLimit, setWifiOnly and showApproveDialog. GamesAdapter holds the
 * selection as game ids. Remove passes the selection to deleteGamesClicked, and showApproveDialog
 * puts up an alert that carries the ids. onAlertButtonClicked turns those ids back into games
 * through the games repository and calls approveRemoveGamesClicked.
 */
package com.bralevo.unified.gamemanagement.manual;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.gamemanagement.BaseGameManagementFragmentWithSubHeader;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.GlideImageProvider;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloaded games with the storage they take. The player selects games and removes them after a
 * confirmation, and sets the limit of downloaded games and whether games download on Wi-Fi only.
 */
public class GameManagementManualFragment extends BaseGameManagementFragmentWithSubHeader<GameManagementManualContract.Presenter,
        GameManagementManualContract.Navigator> implements GameManagementManualContract.View, AlertButtonListener {

    /**
     * The same key is used as the screen's config type and to look up its style.
     */
    private static final String CONFIG_TYPE = "screen_game_management:game_management";
    /**
     * The alert's request id and button ids are compared in onAlertButtonClicked to recognize this
     * alert's Remove answer.
     */
    private static final int ALERT_ID_REMOVE_GAMES = 120;
    private static final int BUTTON_REMOVE = 107;
    private static final int BUTTON_KEEP = 108;
    /**
     * The bundle key under which the ids of the games to remove travel with the alert.
     */
    private static final String EXTRA_GAME_IDS = "gameIds";
    private static final String FM_REMOVE_GAMES_DIALOG = "RemoveGamesDialog";

    private NestedScrollView rootView;
    private SwitchCompat wifiOnlySwitch;
    private SeekBar gameLimitSeekBar;
    private TextView gameLimitValue;
    private TextView installedGamesTitle;
    private TextView noGamesText;
    private RecyclerView gamesList;
    private View removeButtonsRow;
    private Button removeButton;
    private View progressView;

    private GamesAdapter adapter;
    /**
     * The seek bar runs from 0, so this offset converts its progress to a limit and back.
     */
    private int minLimit;
    /**
     * Set while the view is updated from the presenter, so those changes are not reported back.
     */
    private boolean updatingFromPresenter;

    public static GameManagementManualFragment newInstance() {
        // The header gets a back button and no search.
        return new GameManagementManualFragment.Builder().withBack().noSearch().build();
    }

    @Override
    protected String getConfigType() {
        return CONFIG_TYPE;
    }

    @Override
    protected Style getConfigStyle() {
        // The style comes from the common styles under the same key, and the base class styles its
        // storage panel from it.
        return getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(CONFIG_TYPE);
    }

    @Override
    protected GameManagementManualContract.Presenter createPresenter(Bundle savedInstanceState) {
        return new GameManagementManualPresenter(this, navigator, getMiddle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout with the header and the storage panel is built first. This screen's
        // content goes inside it, and the combined tree is returned as the fragment's view.
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with container for its layout params but not attached; it is added to
        // container_fragment on the next line.
        View view = inflater.inflate(R.layout.fragment_game_management_manual, container, false);
        ((ViewGroup) parent.findViewById(R.id.container_fragment)).addView(view);

        rootView = view.findViewById(R.id.rootView);
        wifiOnlySwitch = view.findViewById(R.id.wifi_only_switch);
        gameLimitSeekBar = view.findViewById(R.id.game_limit_seek_bar);
        gameLimitValue = view.findViewById(R.id.game_limit_value);
        installedGamesTitle = view.findViewById(R.id.installed_games);
        noGamesText = view.findViewById(R.id.no_games_text);
        gamesList = view.findViewById(R.id.games_list);
        removeButtonsRow = view.findViewById(R.id.remove_buttons_row);
        removeButton = view.findViewById(R.id.remove_button);
        progressView = view.findViewById(R.id.remove_progress);

        ((TextView) view.findViewById(R.id.wifi_only_label)).setText(I18N.get("LOBBY_GAME_MANAGEMENT_WIFI_ONLY"));
        ((TextView) view.findViewById(R.id.game_limit_label)).setText(I18N.get("LOBBY_GAME_MANAGEMENT_GAME_LIMIT"));
        installedGamesTitle.setText(I18N.get("LOBBY_GAME_MANAGEMENT_DOWNLOADED_GAMES"));
        noGamesText.setText(I18N.get("LOBBY_GAME_MANAGEMENT_NO_GAMES"));
        removeButton.setText(I18N.get("LOBBY_GAME_MANAGEMENT_REMOVE_SELECTED"));
        ((Button) view.findViewById(R.id.cancel_button)).setText(I18N.get("LOBBY_POPUP_CANCEL"));
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_MENU_GAME_MANAGEMENT"));

        // The login state is read once, when the adapter is created, and picks the icons for every
        // row.
        adapter = new GamesAdapter(getMiddle().getUserService().getUserState().isLoggedIn);
        adapter.setSelectionListener(this::onSelectionChanged);
        gamesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off, so the list scrolls as part of rootView, which the
        // footer follows.
        gamesList.setNestedScrollingEnabled(false);
        gamesList.setAdapter(adapter);
        // Remove stays disabled until the player selects at least one game.
        removeButton.setEnabled(false);

        wifiOnlySwitch.setOnCheckedChangeListener((button, checked) -> {
            // Changes made by setWifiOnly are skipped here, so the presenter hears only the
            // player's taps.
            if (!updatingFromPresenter) {
                presenter.onWifiOnlyChanged(checked);
            }
        });
        gameLimitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb while dragging. For example, with a minimum of 5 and
                // a progress of 3, it shows 8.
                gameLimitValue.setText(String.valueOf(progress + minLimit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The presenter hears the limit only when a drag ends, so setLimit's own
                // setProgress is not reported back.
                presenter.onGameLimitChanged(seekBar.getProgress() + minLimit);
            }
        });
        removeButton.setOnClickListener(v -> {
            List<LobbyGameInfo> selection = adapter.getSelectedGames();
            // An empty selection sends nothing, even though the button is disabled in that case
            // anyway.
            if (!selection.isEmpty()) {
                presenter.deleteGamesClicked(selection);
            }
        });
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            // The selection is cleared here before the presenter is told, so the list and the
            // button are already reset.
            adapter.clearSelection();
            removeButton.setEnabled(false);
            presenter.onCanceledClick();
        });
        // rootView is the scroll view that makes the footer hide and show.
        setDependFooterView(rootView);
    }

    private void onSelectionChanged(List<LobbyGameInfo> selection) {
        // Called on each toggle with the full selection, so the button and the presenter always
        // see the current set.
        removeButton.setEnabled(!selection.isEmpty());
        presenter.gamesSelectionChanged(selection);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showNoGames() {
        // Giving the adapter an empty list also drops every selected id, because setGames keeps
        // only ids still in the list.
        adapter.setGames(new ArrayList<LobbyGameInfo>());
        noGamesText.setVisibility(View.VISIBLE);
        gamesList.setVisibility(View.GONE);
        removeButtonsRow.setVisibility(View.GONE);
        removeButton.setEnabled(false);
    }

    @Override
    public void showGames(List<LobbyGameInfo> games) {
        adapter.setGames(games);
        noGamesText.setVisibility(View.GONE);
        gamesList.setVisibility(View.VISIBLE);
        removeButtonsRow.setVisibility(View.VISIBLE);
        // Games still in the new list stay selected, so the button stays enabled if any of them
        // remain.
        removeButton.setEnabled(!adapter.getSelectedGames().isEmpty());
    }

    /**
     * The seek bar runs from 0, so its progress is the limit minus the minimum.
     */
    @Override
    public void setLimit(int minLimit, int maxLimit, int limit) {
        // Stored before setProgress, because the seek bar listener reads it when the progress
        // changes.
        this.minLimit = minLimit;
        // Example: with a minimum of 5, a maximum of 20 and a limit of 8, the seek bar's max is 15
        // and its progress is 3. Values below the minimum clamp to 0.
        gameLimitSeekBar.setMax(Math.max(0, maxLimit - minLimit));
        gameLimitSeekBar.setProgress(Math.max(0, limit - minLimit));
        // The label is written directly, so it shows the given limit even when the clamped
        // progress would show a different value.
        gameLimitValue.setText(String.valueOf(limit));
    }

    @Override
    public void setWifiOnly(boolean wifiOnly) {
        // The flag is set around setChecked, because the change listener fires during that call
        // and must not report this change back.
        updatingFromPresenter = true;
        wifiOnlySwitch.setChecked(wifiOnly);
        updatingFromPresenter = false;
    }

    /**
     * The ids of the games travel with the alert, so the answer still names them after the screen
     * was recreated.
     */
    @Override
    public void showApproveDialog(List<LobbyGameInfo> games) {
        // Only the ids go into the bundle; the answer looks the games up again.
        ArrayList<String> gameIds = new ArrayList<>();
        for (LobbyGameInfo game : games) {
            gameIds.add(game.getId());
        }
        Bundle extras = new Bundle();
        extras.putStringArrayList(EXTRA_GAME_IDS, gameIds);
        Alert.builder()
                .requestId(ALERT_ID_REMOVE_GAMES)
                .message(I18N.get("LOBBY_GAME_MANAGEMENT_REMOVE_CONFIRMATION").replace("{0}", String.valueOf(games.size())))
                .positiveButton(I18N.get("LOBBY_POPUP_YES"))
                .positiveButtonId(BUTTON_REMOVE)
                .negativeButton(I18N.get("LOBBY_POPUP_NO"))
                .negativeButtonId(BUTTON_KEEP)
                .extras(extras)
                .show(getChildFragmentManager(), FM_REMOVE_GAMES_DIALOG);
    }

    @Override
    public void onAlertButtonClicked(int alertId, int buttonId, Bundle extraBundle) {
        // Only the Remove button of this alert acts. Any other answer leaves the selection as it
        // is.
        if (alertId == ALERT_ID_REMOVE_GAMES && buttonId == BUTTON_REMOVE && extraBundle != null) {
            List<String> gameIds = extraBundle.getStringArrayList(EXTRA_GAME_IDS);
            List<LobbyGameInfo> games = new ArrayList<>();
            if (gameIds != null) {
                for (String gameId : gameIds) {
                    // Games the repository no longer returns are left out of the removal.
                    LobbyGameInfo game = getMiddle().getGamesRepository().getLobbyGame(gameId);
                    if (game != null) {
                        games.add(game);
                    }
                }
            }
            // The selection is cleared even when none of the games were found.
            adapter.clearSelection();
            removeButton.setEnabled(false);
            if (!games.isEmpty()) {
                presenter.approveRemoveGamesClicked(games);
            }
        }
    }

    public static class Builder extends HeaderFragment.Builder<GameManagementManualFragment> {

        @Override
        protected GameManagementManualFragment createFragment() {
            return new GameManagementManualFragment();
        }
    }

    /**
     * Downloaded games with a check box each; a tap toggles the selection.
     */
    private static class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> {

        interface SelectionListener {
            void onSelectionChanged(List<LobbyGameInfo> selection);
        }

        private final boolean loggedIn;
        private final List<LobbyGameInfo> games = new ArrayList<>();
        /**
         * The selection is kept by id, so it survives a new list with new game objects. A set also
         * keeps the same id from being held twice.
         */
        private final Set<String> selectedIds = new LinkedHashSet<>();
        private SelectionListener selectionListener;

        GamesAdapter(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }

        void setSelectionListener(SelectionListener selectionListener) {
            this.selectionListener = selectionListener;
        }

        /**
         * Games still in the list stay selected.
         */
        void setGames(List<LobbyGameInfo> newGames) {
            games.clear();
            // The list is copied into the adapter; both callers here pass a list, never null.
            games.addAll(newGames);
            Set<String> ids = new LinkedHashSet<>();
            for (LobbyGameInfo game : games) {
                ids.add(game.getId());
            }
            // Example: with a and b selected and a new list of a and c, only a stays selected.
            selectedIds.retainAll(ids);
            notifyDataSetChanged();
        }

        /**
         * The result follows the order of the list, not the order in which games were selected.
         */
        List<LobbyGameInfo> getSelectedGames() {
            List<LobbyGameInfo> selection = new ArrayList<>();
            for (LobbyGameInfo game : games) {
                if (selectedIds.contains(game.getId())) {
                    selection.add(game);
                }
            }
            return selection;
        }

        void clearSelection() {
            selectedIds.clear();
            // The full refresh redraws every check box as unchecked.
            notifyDataSetChanged();
        }

        @Override
        public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GameViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_game_management_game, parent, false));
        }

        @Override
        public void onBindViewHolder(GameViewHolder holder, int position) {
            final LobbyGameInfo game = games.get(position);
            holder.name.setText(game.getName());
            // The check box is set on every bind, because holders are reused across rows.
            holder.select.setChecked(selectedIds.contains(game.getId()));
            if (game.getIcons() != null) {
                GlideImageProvider.ImageLoaderBuilder.forView(holder.icon)
                        .path(game.getIcons().getIcon10x10(loggedIn))
                        .placeholder(R.drawable.placeholder_logo)
                        .build();
            } else {
                holder.icon.setImageResource(R.drawable.placeholder_logo);
            }
            holder.itemView.setOnClickListener(v -> {
                // If remove finds nothing, the game was not selected, so it is added; a second tap
                // removes it again.
                if (!selectedIds.remove(game.getId())) {
                    selectedIds.add(game.getId());
                }
                // Only this row's check box is updated, with no rebind.
                holder.select.setChecked(selectedIds.contains(game.getId()));
                if (selectionListener != null) {
                    // The listener gets the whole current selection, not just the toggled game.
                    selectionListener.onSelectionChanged(getSelectedGames());
                }
            });
        }

        @Override
        public int getItemCount() {
            return games.size();
        }

        static class GameViewHolder extends RecyclerView.ViewHolder {
            final CheckBox select;
            final ImageView icon;
            final TextView name;

            GameViewHolder(View itemView) {
                super(itemView);
                // These ids must exist in item_game_management_game, or the views stay null and
                // the first bind fails.
                select = (CheckBox) itemView.findViewById(R.id.game_select);
                icon = (ImageView) itemView.findViewById(R.id.game_icon);
                name = (TextView) itemView.findViewById(R.id.game_name);
            }
        }
    }
}
