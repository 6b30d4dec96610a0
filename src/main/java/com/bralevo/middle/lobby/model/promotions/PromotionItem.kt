/*
 * Holds one lobby promotion as Gson reads it from JSON. Only id is declared non-null. The name,
 * description, image, action with its LobbyActionData, and the button and more-info texts may all
 * be null.
 */
package com.bralevo.middle.lobby.model.promotions

import com.google.gson.annotations.SerializedName
import com.bralevo.middle.model.LobbyActionData
import com.bralevo.unified.commons.menu.Action

data class PromotionItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("action")
    val action: Action?,
    @SerializedName("action_data")
    val actionData: LobbyActionData?,
    @SerializedName("action_button_text")
    val actionButtonText: String?,
    @SerializedName("more_info_text")
    val moreInfoText: String?
)
