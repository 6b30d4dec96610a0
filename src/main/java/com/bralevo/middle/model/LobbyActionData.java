package com.bralevo.middle.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.menu.MenuStyle;
import com.bralevo.unified.commons.menu.ActionData;

/**
 * Action data of lobby menu items and promotions; an OpenMenu item also carries the submenu it
 * opens.
 */
public class LobbyActionData extends ActionData {

    @SerializedName("submenu:submenu_")
    private MenuStyle submenuStyle;

    protected LobbyActionData(Parcel in) {
        super(in);
    }

    public MenuStyle getSubmenuStyle() {
        return submenuStyle;
    }
}
