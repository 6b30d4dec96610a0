/*
 * Stand-in for com.dynamicyield.dyapi.DYExperimentsState (Dynamic Yield SDK, not served by any
 * registry): the state DYListenerItf.experimentsReadyWithState reports.
 */
package com.dynamicyield.dyapi;

public enum DYExperimentsState {
    DY_NOT_READY,
    DY_READY_LOCAL_CACHE,
    DY_READY_NO_UPDATE_NEEDED,
    DY_READY_AND_UPDATED
}
