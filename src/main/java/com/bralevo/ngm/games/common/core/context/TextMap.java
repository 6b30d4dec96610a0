package com.bralevo.ngm.games.common.core.context;

import com.bralevo.ngm.uicore.project.Resources;

/**
 * The game's texts by key, with "{0}", "{1}" ... replaced by the arguments.
 */
public final class TextMap {

    private TextMap() {
    }

    public static String format(String key, String... args) {
        String text = Resources.getText(key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i]);
        }
        return text;
    }
}
