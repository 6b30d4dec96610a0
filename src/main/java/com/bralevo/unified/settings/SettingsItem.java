/*
 * Holds one settings row: a fixed id, a title and whether it is a switch, plus a checked flag that
 * is its only mutable part and is changed by the presenter when the player toggles the row. The id
 * constants are the keys the presenter switches on.
 */
package com.bralevo.unified.settings;

/**
 * One row of the settings screen: a switch with its state, or a link to another screen.
 */
public class SettingsItem {

    public static final String SOUNDS = "sounds";
    public static final String SERVER_TIME = "server_time";
    public static final String WIFI_ONLY = "wifi_only";
    public static final String FINGERPRINT = "fingerprint";
    public static final String GAME_MANAGEMENT = "game_management";
    public static final String ABOUT = "about";

    private final String id;
    private final String title;
    private final boolean isSwitch;
    /**
     * Meaningful only for switch rows; link rows are built with false.
     */
    private boolean checked;

    public SettingsItem(String id, String title, boolean isSwitch, boolean checked) {
        this.id = id;
        this.title = title;
        this.isSwitch = isSwitch;
        this.checked = checked;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
