/*
 * Throws GamStopSelfExcludedException when any action message or the player message of a PAS reply
 * contains a non-empty template, compared in lower case under Locale.ROOT. The exception carries
 * the original message text. Action messages are checked first, in array order, then the player
 * message.
 */
package com.bralevo.middle.userservice.external;

import android.text.TextUtils;

import com.bralevo.middle.userservice.pas.messages.PassResponseMessage;

import java.util.List;
import java.util.Locale;

/**
 * Recognises a GamStop self-exclusion among PAS error replies: a reply whose player or action
 * message contains one of the regulation config's GamStop templates (case ignored).
 */
public final class GamStopUtil {

    private GamStopUtil() {
    }

    public static void ensureNotSelfExcluded(PassResponseMessage response, List<String> templates) throws GamStopSelfExcludedException {
        // With no reply or no templates nothing can match, so the call returns without throwing.
        if (response == null || templates == null || templates.isEmpty()) {
            return;
        }
        if (response.getActions() != null && response.getActions().getMessages() != null) {
            for (PassResponseMessage.ActionMessage actionMessage : response.getActions().getMessages()) {
                if (actionMessage != null) {
                    check(actionMessage.getMessage(), templates);
                }
            }
        }
        check(response.getPlayerMessage(), templates);
    }

    private static void check(String message, List<String> templates) throws GamStopSelfExcludedException {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String text = message.toLowerCase(Locale.ROOT);
        for (String template : templates) {
            // Skipping null or empty templates avoids a null dereference and an empty pattern,
            // which every text contains.
            if (!TextUtils.isEmpty(template) && text.contains(template.toLowerCase(Locale.ROOT))) {
                throw new GamStopSelfExcludedException(message);
            }
        }
    }
}
