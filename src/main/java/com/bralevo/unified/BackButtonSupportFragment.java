package com.bralevo.unified;

/**
 * A fragment that wants the first chance to handle the system back button.
 */
public interface BackButtonSupportFragment {

    /**
     * @return true when the fragment consumed the press, so the activity does nothing more
     */
    boolean onSystemBackButtonPressed();
}
