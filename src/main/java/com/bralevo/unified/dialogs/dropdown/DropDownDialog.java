/*
 * Builds a framework dialog that lists the actions open for one game and hands the tapped action
 * to the tile's callback. The caller sets a GameInfoWrapper and then calls showDialog, which also
 * passes the middle layer. menuActions chooses the entries from login state, fun mode, favourites
 * and install state; the entries are titled through I18N and styled from the lobby's common
 * styles. A tap on an entry or an outside touch closes the dialog, and onDismiss then resets the
 * tile's activated state.
 */
package com.bralevo.unified.dialogs.dropdown;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bralevo.game.download.GameState;
import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.dialogs.dropdown.view.DropDownItemView;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.view.GameItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The three dots menu of a game tile: game info, play for real (logged in), play for fun (when the
 * game has a fun mode), add to or remove from favourites, and delete for an installed game. The
 * chosen entry goes to the tile's callback; closing the menu clears the tile's activated state.
 */
public class DropDownDialog extends DialogFragment {

    private static final String TAG = DropDownDialog.class.getSimpleName();
    private static final String STYLE_CONFIG = "3_dots_menu";
    private static final String STYLE_ITEM = "view:menu_item";
    private static final String STYLE_ICON = "imageview:menu_item_icon";

    /**
     * Not saved with the fragment's state, so it is null after recreation.
     */
    private GameInfoWrapper gameInfoWrapper;
    /**
     * Passed in by showDialog, or read from the application in onCreate when missing.
     */
    private IMiddleLayer middleLayer;

    /**
     * The tile and its game travel together; the tile is told when the menu closes.
     */
    public static class GameInfoWrapper {
        private final GameItemView gameItemView;
        private final LobbyGameInfo gameInfo;
        private final IGameItemView.ICallback callback;

        public GameInfoWrapper(GameItemView gameItemView, LobbyGameInfo gameInfo, IGameItemView.ICallback callback) {
            this.gameItemView = gameItemView;
            this.gameInfo = gameInfo;
            this.callback = callback;
        }

        public GameItemView getGameItemView() {
            return gameItemView;
        }

        public LobbyGameInfo getGameInfo() {
            return gameInfo;
        }

        public IGameItemView.ICallback getCallback() {
            return callback;
        }
    }

    public void setGameInfoWrapper(GameInfoWrapper gameInfoWrapper) {
        this.gameInfoWrapper = gameInfoWrapper;
    }

    public void showDialog(IMiddleLayer middleLayer, FragmentManager fragmentManager) {
        this.middleLayer = middleLayer;
        // Commits allowing state loss, so the menu can open after the host saved its state without
        // an exception.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        DialogsBehaviorUtil.getInstance().setDialogStatus(true, getFragmentManager(), getTag());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DialogsBehaviorUtil.getInstance().setDialogStatus(false, getFragmentManager(), getTag());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation showDialog has not run, so the middle layer comes from
        // LobbyApplication. It must be set before onViewCreated reads styles and menuActions reads
        // user and game state.
        if (middleLayer == null && getActivity() != null) {
            middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AlertDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch outside closes the menu and leads to onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_drop_down, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tile is not kept across recreation, so a restored menu has nothing to act on.
        if (gameInfoWrapper == null || gameInfoWrapper.getGameInfo() == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Without a menu style, the item style is not applied and the icon style is passed on as
        // null.
        Style menuStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG);
        Style itemStyle = menuStyle != null ? menuStyle.getContentStyle(STYLE_ITEM) : null;
        Style iconStyle = menuStyle != null ? menuStyle.getContentStyle(STYLE_ICON) : null;

        LinearLayout items = view.findViewById(R.id.drop_down_items);
        List<IGameItemView.MenuAction> actions = menuActions(gameInfoWrapper.getGameInfo());
        // The index goes to applyItemStyle together with the style, so each entry is styled
        // knowing its place in the list.
        for (int i = 0; i < actions.size(); i++) {
            final IGameItemView.MenuAction action = actions.get(i);
            DropDownItemView itemView = new DropDownItemView(getActivity());
            itemView.setTitle(title(action));
            if (itemStyle != null) {
                itemView.applyItemStyle(itemStyle, i);
            }
            itemView.applyImageStyle(iconStyle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the callback runs, so anything the callback
                    // opens comes after the menu is gone.
                    dismissAllowingStateLoss();
                    if (gameInfoWrapper.getCallback() != null) {
                        gameInfoWrapper.getCallback().onMenuClick(gameInfoWrapper.getGameInfo(), action, gameInfoWrapper.getGameItemView());
                    }
                }
            });
            items.addView(itemView);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every close, whether by entry, outside touch or back press, so the tile does
        // not stay activated.
        if (gameInfoWrapper != null && gameInfoWrapper.getGameItemView() != null) {
            gameInfoWrapper.getGameItemView().setActivated(false);
        }
    }

    /**
     * The order is fixed: game info, then real play, fun play, one favourites entry and delete.
     * Example: logged in, fun mode on, not a favourite and installed gives five entries; logged
     * out, fun mode off, a favourite and not installed gives game info and remove from favourites.
     * Game info and one favourites entry are always present.
     */
    private List<IGameItemView.MenuAction> menuActions(LobbyGameInfo gameInfo) {
        List<IGameItemView.MenuAction> actions = new ArrayList<>();
        actions.add(IGameItemView.MenuAction.OpenGameInfo);
        if (middleLayer.getUserService().getUserState().isLoggedIn) {
            actions.add(IGameItemView.MenuAction.PlayForReal);
        }
        if (!gameInfo.isFunModeDisabled()) {
            actions.add(IGameItemView.MenuAction.PlayForFun);
        }
        actions.add(middleLayer.getGameLayer().isFavorite(gameInfo)
                ? IGameItemView.MenuAction.RemoveFromFavorites
                : IGameItemView.MenuAction.AddToFavorites);
        if (middleLayer.getGameLayer().getGameState(gameInfo) == GameState.Installed) {
            actions.add(IGameItemView.MenuAction.DeleteGame);
        }
        return actions;
    }

    private static String title(IGameItemView.MenuAction action) {
        switch (action) {
            case OpenGameInfo:
                return I18N.get("LOBBY_3_DOTS_MENU_GAME_INFO");
            case PlayForReal:
                return I18N.get("LOBBY_3_DOTS_MENU_PLAY_FOR_REAL");
            case PlayForFun:
                return I18N.get("LOBBY_3_DOTS_MENU_PLAY_FOR_FUN");
            case AddToFavorites:
                return I18N.get("LOBBY_3_DOTS_MENU_ADD_TO_FAVORITES");
            case RemoveFromFavorites:
                return I18N.get("LOBBY_3_DOTS_MENU_REMOVE_FROM_FAVORITES");
            case DeleteGame:
            // DeleteGame and any other value share the delete title.
            default:
                return I18N.get("LOBBY_3_DOTS_MENU_DELETE_GAME");
        }
    }
}
