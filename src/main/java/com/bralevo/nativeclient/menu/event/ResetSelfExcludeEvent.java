package com.bralevo.nativeclient.menu.event;

/**
 * The player asked to reset the self exclusion.
 */
public class ResetSelfExcludeEvent {
}
