package com.bralevo.middle.model.menu;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.config.lobby.style.Properties;

/**
 * Properties of a whole menu: its background and the font of its item labels.
 */
public class MenuProperties extends Properties {

    @SerializedName("string:button_font")
    private String buttonFont;

    @SerializedName("boolean:text_bold")
    private boolean textBold;

    public String getButtonFont() {
        return buttonFont;
    }

    public boolean isTextBold() {
        return textBold;
    }
}
