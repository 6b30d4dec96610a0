package com.bralevo.unified.commons.dialogs.italy;

/**
 * The game mode chosen in the mode dialog: 0 for real money, 1 for bonus, and -1 with closed set
 * when the dialog was closed.
 */
public class ModeChooseEvent {

    public final int gameMode;
    public final boolean closed;

    public ModeChooseEvent(int gameMode, boolean closed) {
        this.gameMode = gameMode;
        this.closed = closed;
    }
}
