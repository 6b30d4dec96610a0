package com.bralevo.gameplatform.analytics;

import com.bralevo.ngm.uicore.platform.services.AutoPlayTracker;
import com.bralevo.ngm.uicore.platform.services.ServiceProvider;

/**
 * Offers the game an AutoPlayTracker; what the game reports through it reaches autoPlayStarted()
 * and autoPlayStopped(), on the thread the game reports on.
 */
public abstract class AutoPlayTrackerProvider extends ServiceProvider {

    public AutoPlayTrackerProvider() {
        addService(AutoPlayTracker.class, new AutoPlayTracker() {
            @Override
            public void onAutoPlayStarted() {
                autoPlayStarted();
            }

            @Override
            public void onAutoPlayStopped() {
                autoPlayStopped();
            }
        });
    }

    protected abstract void autoPlayStarted();

    protected abstract void autoPlayStopped();
}
