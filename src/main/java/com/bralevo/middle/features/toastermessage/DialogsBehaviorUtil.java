/*
 * Tracks whether a modal dialog is on screen and publishes that as a Boolean stream. Callers
 * report each show or hide, optionally with a fragment tag; tags of shown dialogs are kept in a
 * set. On a tagged hide, the status stays true if any remaining tag still resolves to a fragment
 * in the given fragment manager. The subject starts at false, so a new subscriber gets the current
 * status at once. One lazily created instance is shared through getInstance.
 */
package com.bralevo.middle.features.toastermessage;

import android.app.FragmentManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.Set;

public class DialogsBehaviorUtil {

    /**
     * Volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    private static volatile DialogsBehaviorUtil instance;

    private final BehaviorSubject<Boolean> modalDialogBehaviorSubject = BehaviorSubject.createDefault(false);
    /**
     * A tag shown twice is stored once, so a single hide removes it.
     */
    private volatile Set<String> tagsSet = new HashSet<>();

    public static DialogsBehaviorUtil getInstance() {
        if (instance == null){
            synchronized(DialogsBehaviorUtil.class) {
                if (instance == null) {
                    instance = new DialogsBehaviorUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Pushes the value as given, without touching tagsSet or looking at any fragments.
     */
    public void setDialogStatus(boolean isShown){
        modalDialogBehaviorSubject.onNext(isShown);
    }

    /**
     * The tag is removed before the check, so only other dialogs can keep the status true.
     * Example: A and B are shown, A is hidden, and B's fragment is still found by tag, so true is
     * emitted instead of false.
     */
    public void setDialogStatus(boolean isShown, FragmentManager fragmentManager, String tag){
        boolean dialogsStatus = isShown;
        if (isShown) {
            tagsSet.add(tag);
        } else{
            tagsSet.remove(tag);
        }

        // Status stays "shown" while any other tracked dialog is still present
        if (checkPreviousDialogs(fragmentManager) && !isShown) dialogsStatus = true;
        modalDialogBehaviorSubject.onNext(dialogsStatus);
    }

    public void setDialogStatus(boolean isShown, android.support.v4.app.FragmentManager fragmentManager, String tag){
        boolean dialogsStatus = isShown;
        if (isShown) {
            tagsSet.add(tag);
        } else{
            tagsSet.remove(tag);
        }

        // Status stays "shown" while any other tracked dialog is still present
        if (checkPreviousDialogs(fragmentManager) && !isShown) dialogsStatus = true;
        modalDialogBehaviorSubject.onNext(dialogsStatus);
    }

    /**
     * distinctUntilChanged turns two true emissions in a row into one, so subscribers react only
     * to real changes.
     */
    public Observable<Boolean> getDialogStatus(){
        return modalDialogBehaviorSubject.distinctUntilChanged()
                .toFlowable(BackpressureStrategy.BUFFER).toObservable();
    }

    /**
     * Never null, because the subject was created with a default of false.
     */
    public Boolean getDialogStatusValue(){
        return modalDialogBehaviorSubject.getValue();
    }


    /**
     * Returns true at the first tag whose fragment is found, and false for an empty set or when
     * none is found. Tags whose fragments are gone stay in the set.
     */
    private boolean checkPreviousDialogs(FragmentManager fragmentManager){
        boolean isStillShown = false;
        for(String tag: tagsSet){
            if (fragmentManager.findFragmentByTag(tag) != null){
                isStillShown = true;
            } else{
                isStillShown = false;
            }
            if (isStillShown) break;
        }

        return isStillShown;
    }

    private boolean checkPreviousDialogs(android.support.v4.app.FragmentManager fragmentManager){
        boolean isStillShown = false;
        for(String tag: tagsSet){
            if (fragmentManager.findFragmentByTag(tag) != null){
                isStillShown = true;
            } else{
                isStillShown = false;
            }
            if (isStillShown) break;
        }

        return isStillShown;
    }
}
