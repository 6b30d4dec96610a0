package com.bralevo.middle.model.config.lobby.footer;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.menu.ActionData;

import java.util.List;

/**
 * One element of the separate footer config. Containers and groups hold their children in
 * content; a button has an image and an action, a label a text.
 */
public class FooterItem {

    @FooterItemType
    @SerializedName("type")
    private String type;

    @SerializedName("text")
    private String text;

    @SerializedName("image")
    private String image;

    @SerializedName("action_data")
    private ActionData actionData;

    @SerializedName("content")
    private List<FooterItem> content;

    @FooterItemType
    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public ActionData getActionData() {
        return actionData;
    }

    public List<FooterItem> getContent() {
        return content;
    }
}
