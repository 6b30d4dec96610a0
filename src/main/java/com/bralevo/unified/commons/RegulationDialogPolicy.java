package com.bralevo.unified.commons;

/**
 * Lets the regulation of the running game hold back window-session dialogs.
 */
public interface RegulationDialogPolicy {

    boolean canShowWindowSessionDialogs();
}
