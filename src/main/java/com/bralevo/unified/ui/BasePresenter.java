package com.bralevo.unified.ui;

/**
 * Keeps the view and navigator of a screen. The lifecycle hooks do nothing by default.
 */
public abstract class BasePresenter<V extends IView, N extends INavigator> implements IPresenter {

    protected final V view;
    protected final N navigator;

    public BasePresenter(V view, N navigator) {
        this.view = view;
        this.navigator = navigator;
    }

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }
}
