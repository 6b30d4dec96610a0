package com.bralevo.middle.analytics;

/**
 * User data that trackers attach to what they report.
 */
public interface ITrackerData {

    String getCustomerId();
}
