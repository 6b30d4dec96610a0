/*
 * Holds the customer id that trackers receive, fixed at build time through the nested Builder and
 * never changed afterwards.
 */
package com.bralevo.middle.analytics;

public class TrackerData implements ITrackerData {

    private final String customerId;

    private TrackerData(Builder builder) {
        this.customerId = builder.customerId;
    }

    @Override
    public String getCustomerId() {
        return customerId;
    }

    @Override
    public String toString() {
        return "TrackerData{customerId='" + customerId + "'}";
    }

    public static class Builder {

        private String customerId;

        /**
         * Returns the builder so calls can be chained.
         */
        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        /**
         * Without a setCustomerId call the id is null.
         */
        public TrackerData build() {
            return new TrackerData(this);
        }
    }
}
