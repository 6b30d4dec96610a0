package com.bralevo.ngm.games.common.table.card.audio;

import com.bralevo.ngm.uicore.media.Sound;

/**
 * The sounds of the table game.
 */
public final class BjSound {

    public static final Sound BLACKJACK = new Sound.Ref("blackjack");
    public static final Sound PUSH = new Sound.Ref("push");
    public static final Sound YOU_WIN = new Sound.Ref("you_win");
    public static final Sound BUST = new Sound.Ref("bust");

    private BjSound() {
    }

    /**
     * Plays the sound; the end action runs when it has played.
     */
    public static void play(Sound sound, Runnable endAction) {
        sound.play(endAction);
    }
}
