/*
 * Stand-in for com.dynamicyield.dyapi.DYListenerItf (Dynamic Yield SDK, not served by any
 * registry): told when the experiments (smart variables) can be read.
 */
package com.dynamicyield.dyapi;

public interface DYListenerItf {

    void experimentsReadyWithState(DYExperimentsState state);
}
