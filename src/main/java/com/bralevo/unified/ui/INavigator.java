package com.bralevo.unified.ui;

/**
 * The host side of a screen (usually its activity), which opens and closes screens.
 */
public interface INavigator {
}
