package com.bralevo.nativeclient.menu.event;

/**
 * The player opened the golden chip info page.
 */
public class ShowGoldenChipInfoPageEvent {
}
