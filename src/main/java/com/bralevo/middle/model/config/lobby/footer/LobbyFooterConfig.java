/*
 * Immutable holder for the footer's element list, which Gson reads from "footer_content"; the
 * constructor stores the list reference as given.
 */
package com.bralevo.middle.model.config.lobby.footer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class LobbyFooterConfig {

    @SerializedName("footer_content")
    public final List<FooterItem> footerItemList;

    /**
     * @param footerItemList footer elements
     */
    public LobbyFooterConfig(List<FooterItem> footerItemList) {
        this.footerItemList = footerItemList;
    }
}
