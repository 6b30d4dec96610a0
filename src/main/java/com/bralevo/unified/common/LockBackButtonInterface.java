package com.bralevo.unified.common;

/**
 * Lets a screen stop the system back button from closing it, for example while a request runs.
 */
public interface LockBackButtonInterface {

    void setBackButtonLocked(boolean locked);
}
