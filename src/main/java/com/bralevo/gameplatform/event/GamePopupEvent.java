/*
 * Turns a JSON object with a string "type" and a boolean "visible" into a popup event that exposes
 * both through read-only getters.
 */
package com.bralevo.gameplatform.event;

import com.bralevo.unified.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePopupEvent {

    public static class Type{
        public final static String SPLASH = "splash";
    }

    private String type;
    private boolean visible;

    /**
     * A parse error is logged and the event is still returned: a failure on "type" leaves type
     * null and visible false, and a failure on "visible" keeps the parsed type.
     */
    public static GamePopupEvent fromJsonObject(JSONObject jsonObject){
        GamePopupEvent event = new GamePopupEvent();
        try {
            event.type = jsonObject.getString("type");
            event.visible = jsonObject.getBoolean("visible");
        } catch (JSONException e) {
            Logger.e(e);
        }
        return event;
    }

    public String getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }
}
