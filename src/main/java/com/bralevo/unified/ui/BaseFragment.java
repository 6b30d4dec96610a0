package com.bralevo.unified.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.commons.webkit.WebviewPermissionHandler;

/**
 * Fragment with a presenter. The navigator is the parent fragment when that one is a navigator,
 * otherwise the activity. The presenter is created in onCreate and follows the fragment's
 * lifecycle.
 */
public abstract class BaseFragment<P extends IPresenter, N extends INavigator> extends Fragment
        implements WebviewPermissionHandler.ContextProvider {

    protected P presenter;
    protected N navigator;

    /**
     * True until the first view of this instance is destroyed, and false for an instance restored
     * from saved state.
     */
    private boolean firstShown = true;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof INavigator) {
            navigator = (N) parent;
        } else if (context instanceof INavigator) {
            navigator = (N) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            firstShown = false;
        }
        presenter = createPresenter(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated of every subclass, so the view is fully bound here.
        if (presenter != null && getView() != null) {
            presenter.onViewCreated();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstShown = false;
    }

    protected abstract P createPresenter(Bundle savedInstanceState);

    protected MiddleLayer getMiddle() {
        return ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
    }

    /**
     * Looks the id up in this fragment's view; null before the view exists.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(@IdRes int id) {
        View root = getView();
        return root != null ? (T) root.findViewById(id) : null;
    }

    protected boolean isFirstShown() {
        return firstShown;
    }

    /**
     * Name reported to statistics when the screen opens; null sends nothing.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * Whether a dialog that this fragment shows may wait while the fragment is not resumed.
     */
    protected boolean fragmentCanSuspendDialog() {
        return false;
    }
}
