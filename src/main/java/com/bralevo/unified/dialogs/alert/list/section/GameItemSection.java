/*
 * Fills a dialog list section with game tiles. The constructor looks up each game code in the
 * middle layer's games repository, keeps only the games it finds in code order, and sets them as
 * the ArraySection data. Each ViewHolder shows the game's small icon through Glide over a styled
 * placeholder. A tap dismisses the dialog and then passes the game and Context to the item
 * listener. The icon path, placeholder image and colours are all read from the middle layer at
 * bind time.
 */
package com.bralevo.unified.dialogs.alert.list.section;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.dialogs.alert.OnAlertDismissClickListener;
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener;
import com.bralevo.unified.recycler.ArraySection;
import com.bralevo.unified.recycler.ViewHolderWithData;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameItemSection extends ArraySection<LobbyGameInfo, GameItemSection.ViewHolder> {

    private MiddleLayer middleLayer;
    /**
     * Held weakly, so a click after the Context has been collected skips the item listener.
     */
    private WeakReference<Context> contextWeakReference;
    private OnAlertDismissClickListener onAlertDismissClickListener;
    private OnItemClickListener<LobbyGameInfo> onItemClickListener;

    public GameItemSection(Context context, MiddleLayer middleLayer, OnAlertDismissClickListener onAlertDismissClickListener, OnItemClickListener<LobbyGameInfo> onItemClickListener, List<String> codes) {
        super(context);
        this.middleLayer = middleLayer;
        contextWeakReference = new WeakReference<>(context);
        this.onAlertDismissClickListener = onAlertDismissClickListener;
        this.onItemClickListener = onItemClickListener;
        // Example: codes [a, b, c] where b has no lobby game give the data [a, c].
        setData(parseLobbyGameList(middleLayer, codes));
    }

    private List<LobbyGameInfo> parseLobbyGameList(MiddleLayer middleLayer, List<String> gameCodes) {
        List<LobbyGameInfo> lobbyGameInfoList = new ArrayList<>();
        // A null code list throws here, and an empty one gives an empty section.
        for (String gameCode: gameCodes) {
            LobbyGameInfo lobbyGameInfo = middleLayer.getGamesRepository().getLobbyGame(gameCode);
            if (lobbyGameInfo != null ) {
                lobbyGameInfoList.add(lobbyGameInfo);
            }
        }
        return lobbyGameInfoList;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // With a null root, the item layout's root layout attributes are not applied at inflation.
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.dialog_game_item, null));
    }

    public class ViewHolder extends ViewHolderWithData<LobbyGameInfo> {

        private View itemView;
        private ImageView placeholderView;
        private ImageView gameImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            placeholderView = (ImageView) itemView.findViewById(R.id.placeholder_background);
            gameImageView = (ImageView) itemView.findViewById(R.id.iv_game);
        }

        @Override
        protected void bindItem(final LobbyGameInfo gameInfo, int position) {
            // Rows with no game or no icons have their image and click listener cleared.
            if (gameInfo != null && gameInfo.getIcons() != null) {
                if (gameImageView != null) {
                    // The icon path depends on whether the user is logged in at bind time.
                    GlideImageProvider.ImageLoaderBuilder
                            .forView(gameImageView)
                            .path(gameInfo.getIcons().getIcon10x10(middleLayer.getUserService().getUserState().isLoggedIn))
                            .placeholder(AndroidUtils.drawableByName(context, middleLayer.getLayouts()
                                    .placeHolderImage()))
                            .build();

                    // A fresh listener that captures this row's gameInfo replaces any listener
                    // left by the holder's earlier item.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed before the item callback runs, and the
                            // callback is skipped once the Context is gone.
                            if (onAlertDismissClickListener != null) {
                                onAlertDismissClickListener.dismissDialog();
                            }
                            if (onItemClickListener != null && contextWeakReference.get() != null) {
                                onItemClickListener.onItemClick(contextWeakReference.get(), gameInfo);
                            }
                        }
                    });

                    // The placeholder image matches the Glide placeholder, and its background
                    // colour also comes from the layouts config.
                    AndroidUtils.setPlaceholder(placeholderView, middleLayer.getLayouts().placeHolderImage());
                    StyleHelper.setViewBackground(placeholderView, middleLayer.getLayouts().placeholderBackgroundColor());

                }
            } else {
                // Cleared because the holder may be reused: otherwise a row with no game would
                // keep the previous game's click action and icon.
                itemView.setOnClickListener(null);
                if (gameImageView != null) {
                    gameImageView.setImageDrawable(null);
                }
            }
        }
    }
}
