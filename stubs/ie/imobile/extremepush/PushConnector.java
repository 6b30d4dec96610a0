/*
 * Stand-in for ie.imobile.extremepush.PushConnector (XtremePush SDK, not served by any registry):
 * the builder's create() keeps the application, app key, sender id and location flag as the
 * current connector, readable back through mPushConnector. It registers for no push.
 */
package ie.imobile.extremepush;

import android.app.Application;

public class PushConnector {

    public static PushConnector mPushConnector;

    private final Application application;
    private final String appKey;
    private final String gcmProjectNumber;
    private final boolean locationsEnabled;

    private PushConnector(Application application, Builder builder) {
        this.application = application;
        this.appKey = builder.appKey;
        this.gcmProjectNumber = builder.gcmProjectNumber;
        this.locationsEnabled = builder.locationsEnabled;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getGcmProjectNumber() {
        return gcmProjectNumber;
    }

    public boolean isLocationsEnabled() {
        return locationsEnabled;
    }

    public static class Builder {

        private final String appKey;
        private final String gcmProjectNumber;
        private boolean locationsEnabled;

        public Builder(String appKey, String gcmProjectNumber) {
            this.appKey = appKey;
            this.gcmProjectNumber = gcmProjectNumber;
        }

        public Builder setEnableLocations(boolean enableLocations) {
            this.locationsEnabled = enableLocations;
            return this;
        }

        public void create(Application application) {
            mPushConnector = new PushConnector(application, this);
        }
    }
}
