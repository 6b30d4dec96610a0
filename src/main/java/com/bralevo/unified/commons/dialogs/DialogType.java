package com.bralevo.unified.commons.dialogs;

/**
 * How a server-driven dialog is displayed: blocking the screen until answered, or as a plain
 * message that can be dismissed.
 */
public enum DialogType {
    MODAL("modal"),
    NON_MODAL("nonmodal");

    private final String type;

    DialogType(String type) {
        this.type = type;
    }

    /**
     * Matches the server value ignoring case; an unknown or missing value gives MODAL.
     */
    public static DialogType getType(String type) {
        for (DialogType dialogType : values()) {
            if (dialogType.type.equalsIgnoreCase(type)) {
                return dialogType;
            }
        }
        return MODAL;
    }
}
