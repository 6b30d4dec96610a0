package com.bralevo.unified.ui;

/**
 * Lifecycle calls that a BaseFragment passes on to its presenter.
 */
public interface IPresenter {

    /**
     * Called once the fragment's view hierarchy is built and bound.
     */
    void onViewCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();
}
