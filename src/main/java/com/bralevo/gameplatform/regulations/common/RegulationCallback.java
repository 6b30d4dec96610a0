/*
 * Callback base whose three hooks all do nothing by default, so a subclass overrides only the
 * outcomes it cares about.
 */
package com.bralevo.gameplatform.regulations.common;

public abstract class RegulationCallback {
    public void onSuccess() {}

    public void onFail() {}

    public void onCancel() {};
}
