/*
 * Binds each broken game to a row item that holds a placeholder, an icon and a styled name, and
 * sizes the icon frame by whether the item is the selected one. The selection is an index that
 * only a tap or a restore changes; after a tap, only the old and the new items are rebound.
 * onSaveInstanceState and onRestoreInstanceState write and read that index in a Bundle under one
 * key.
 */
package com.bralevo.unified.dialogs.brokengame

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.utils.GlideImageProvider
import com.bralevo.unified.utils.StyleHelper

/**
 * The broken games in one row; a tap selects a game, and the selected one is drawn larger. The
 * first game is selected until the player picks another.
 */
class BrokenGamesAdapter(
    private val itemSize: Int,
    private val selectedItemSize: Int,
    private val games: List<LobbyGameInfo>,
    private val isLoggedIn: Boolean,
    private val gameNameStyle: Style?,
    private val placeholderImage: String?,
    private val placeholderBackgroundColor: String?
) : RecyclerView.Adapter<BrokenGamesAdapter.ViewHolder>() {

    /**
     * Index into games; the private setter means only taps and restore change it.
     */
    var selectedItem: Int = 0
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_broken_game_item, parent, false))

    override fun getItemCount(): Int = games.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val game = games[position]
        val size = if (position == selectedItem) selectedItemSize else itemSize
        // The layout params are changed and then assigned back, because assigning them makes the
        // view lay out again. The selected item gets selectedItemSize for both width and height,
        // and every other item gets itemSize.
        holder.iconFrame.layoutParams = holder.iconFrame.layoutParams.apply {
            width = size
            height = size
        }
        // Set on the whole item at every bind, so a recycled view never keeps an old selection.
        holder.itemView.isSelected = position == selectedItem

        if (placeholderImage != null) {
            AndroidUtils.setPlaceholder(holder.placeholder, placeholderImage)
        }
        if (placeholderBackgroundColor != null) {
            StyleHelper.setViewBackground(holder.placeholder, placeholderBackgroundColor)
        }
        // When a game has no icons, no image request is made.
        game.icons?.let {
            // The icon path depends on whether the player is logged in.
            GlideImageProvider.ImageLoaderBuilder.forView(holder.icon)
                .path(it.getIcon10x10(isLoggedIn))
                .build()
        }

        StyleHelper.applyLabelStyle(holder.name, gameNameStyle)
        holder.name.text = game.name

        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time because the bound position may be stale after
            // items moved; NO_POSITION means the holder is no longer in the list.
            val clicked = holder.adapterPosition
            if (clicked != RecyclerView.NO_POSITION && clicked != selectedItem) {
                // Example: with 0 selected, a tap on 3 keeps previous as 0, sets the selection to
                // 3 and rebinds both items, so item 0 shrinks and item 3 grows. A tap on the
                // already selected item changes nothing.
                val previous = selectedItem
                selectedItem = clicked
                notifyItemChanged(previous)
                notifyItemChanged(clicked)
            }
        }
    }

    fun onSaveInstanceState(bundle: Bundle) {
        bundle.putInt(SELECTED_ITEM_KEY, selectedItem)
    }

    /**
     * A saved position beyond the current list falls back to the first game.
     */
    fun onRestoreInstanceState(bundle: Bundle) {
        // A missing key reads as 0. Example: a saved 4 with three games falls back to 0, and with
        // no games every value does.
        val restored = bundle.getInt(SELECTED_ITEM_KEY, 0)
        selectedItem = if (restored in games.indices) restored else 0
        // Every item rebinds, since any of them may differ from the selection that was bound
        // before.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconFrame: View = itemView.findViewById(R.id.broken_game_icon_frame)
        val placeholder: ImageView = itemView.findViewById(R.id.placeholder_background)
        val icon: ImageView = itemView.findViewById(R.id.iv_game)
        val name: TextView = itemView.findViewById(R.id.broken_game_name)
    }

    companion object {
        private const val SELECTED_ITEM_KEY = "brokenGamesSelectedItem"
    }
}
