package com.bralevo.unified.ui;

/**
 * The view side of a screen: the fragment or activity a presenter draws into.
 */
public interface IView {
}
