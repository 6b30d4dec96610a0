package com.bralevo.unified.dialogs;

/**
 * Told the address of a link tapped in a text view that uses CustomMovementMethod.
 */
public interface UrlClickListener {

    void onUrlClicked(String url);
}
