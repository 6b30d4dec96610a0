/*
 * Holds which screen orientations a request allows, read from a JSON object with boolean
 * "portrait" and "landscape" keys. A key that is missing or not a boolean is logged and left
 * false, and each key is read on its own.
 */
package com.bralevo.gameplatform.model;

import com.bralevo.unified.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportedOrientationRequest {

    private boolean portrait;
    private boolean landscape;

    /**
     * Each key has its own try block, so a missing "portrait" still keeps "landscape". For
     * example, {"landscape": true} gives landscape only, and isBoth is false.
     */
    public static SupportedOrientationRequest fromJsonObject(JSONObject request) {
        boolean landscape = false;
        boolean portrait = false;

        try {
            landscape = request.getBoolean("landscape");
        } catch (JSONException e) {
            Logger.e(e);
        }

        try {
            portrait = request.getBoolean("portrait");
        } catch (JSONException e) {
            Logger.e(e);
        }

        return new SupportedOrientationRequest(portrait, landscape);
    }

    public SupportedOrientationRequest(boolean portrait, boolean landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * True only when both flags are set.
     */
    public boolean isBoth() {
        return portrait && landscape;
    }
}
