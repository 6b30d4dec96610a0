package com.bralevo.unified.commons.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This class available to provide list of created support fragments in the application.
 */
public final class SupportFragmentManagerHelper extends FragmentManager.FragmentLifecycleCallbacks {

    private static final String LOG_TAG = SupportFragmentManagerHelper.class.getSimpleName();
    /**
     * Holds fragments in attach order. A fragment attached twice appears twice, and each detach
     * removes only its first occurrence.
     */
    private final List<Fragment> fragmentList;

    /**
     * Initializes the inner fragment list.
     */
    public SupportFragmentManagerHelper() {
        fragmentList = new LinkedList<>();
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        fragmentList.add(f);
        Logger.d("onFragmentAttached: new fragment count is " + fragmentList.size());
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        fragmentList.remove(f);
        Logger.d("onFragmentDetached: new fragment count is " + fragmentList.size());
    }

    /**
     *
     * @return list of all fragments created from onFragmentAttached() and removed from onFragmentDetached() callbacks.
     */
    public List<Fragment> getAllFragments() {
        // Returns a snapshot, so later attaches and detaches do not change it. The empty result
        // cannot be modified.
        return fragmentList.isEmpty() ? Collections.<Fragment>emptyList() : new ArrayList<>(fragmentList);
    }

    /**
     *
     * @param fragmentClass Generic type to find fragments with type of it or it's subclass.
     * @param <T> Generic Fragment type parameter.
     * @return list of all fragments that are isInstance of fragmentClass type.
     */
    public <T extends Fragment> List<T> getAllFragmentsByType(Class<T> fragmentClass) {
        // Keeps attach order and includes subclasses of fragmentClass.
        List<T> resultList = new LinkedList<>();
        for (Fragment fragment : fragmentList) {
            if (fragmentClass.isInstance(fragment)) {
                resultList.add(fragmentClass.cast(fragment));
            }
        }
        return resultList;
    }

    /**
     *
     * @param fragmentManager represents the fragment manager, which is associated with found fragments.
     * @return list of real created fragments that binded to provided fragment manager.
     * <p>
     * May return some not real fragments, because not all created fragments will call
     * onFragmentDetached() from some reasons.
     */
    public List<Fragment> getAllFragmentsByManager(FragmentManager fragmentManager) {
        List<Fragment> resultList = new LinkedList<>();
        for (Fragment fragment : fragmentList) {
            // Uses the manager the fragment reports now, not the one it was attached through.
            if (fragment.getFragmentManager() != null && fragment.getFragmentManager().equals(fragmentManager)) {
                resultList.add(fragment);
            }
        }
        return resultList;
    }
}
