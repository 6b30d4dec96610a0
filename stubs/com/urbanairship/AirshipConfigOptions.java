/*
 * Stand-in for com.urbanairship.AirshipConfigOptions (Urban Airship SDK, not on the class path):
 * the options given to UAirship.takeOff.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public final String appKey;
    public final String appSecret;
    public final String gcmSender;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
        this.gcmSender = builder.gcmSender;
        this.inProduction = builder.inProduction;
    }

    public static class Builder {

        private String appKey;
        private String appSecret;
        private String gcmSender;
        private boolean inProduction;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setGcmSender(String gcmSender) {
            this.gcmSender = gcmSender;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
