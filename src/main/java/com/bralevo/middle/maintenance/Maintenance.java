/*
 * Declares a Completable maintenance check, a fallback page URL getter, and a checked exception
 * carrying a page URL.
 */
package com.bralevo.middle.maintenance;

import io.reactivex.Completable;

public interface Maintenance {

    Completable checkIsHappening();

    String getDefaultPageUrl();

    class MaintenanceHappeningException extends Exception {

        public final String pageUrl;

        public MaintenanceHappeningException(String pageUrl) {
            this.pageUrl = pageUrl;
        }
    }
}
