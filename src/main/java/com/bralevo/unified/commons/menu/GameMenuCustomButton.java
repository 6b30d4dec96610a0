/*
 * Builds one custom game-menu button from a JSON object: an id, captions keyed by language, images
 * keyed by button state, and the modes it is available in. The constructor parses everything up
 * front. The getters then pick a caption with an English fallback, map the modes to a Visibility,
 * and turn a stored image path into a bare file name.
 */
package com.bralevo.unified.commons.menu;

import com.bralevo.unified.commons.model.filter.Visibility;
import com.bralevo.unified.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMenuCustomButton {

    private static final String CAPTIONS = "captions";
    private static final String IMAGES = "images";
    private static final String ID = "id";
    private static final String AVAILABLE_IN_MODE = "availableInMode";
    private static final String TAG = GameMenuCustomButton.class.getSimpleName();
    private Map<String, String> captions = new HashMap<String, String>();
    private Map<String, String> images = new HashMap<String, String>();
    private Set<String> modes = new HashSet<>();
    private String id;
    /**
     * Used by getCaption; stays "en" when the constructor is given a null language.
     */
    private String language = "en";

    public GameMenuCustomButton(String language, String gameCode, String clientPath, JSONObject button) {
        if (language != null) {
           this.language = language;
        }
        // A malformed field stops parsing and is only logged, so the button keeps whatever was
        // parsed before it.
        try {
            parseButton(gameCode, clientPath, button);
        } catch (JSONException e) {
            Logger.d(TAG, "Wrong JSON for custom game BUTTON");
            Logger.e(e);
        }
    }

    private void parseButton(String gameCode, String clientPath, JSONObject button) throws JSONException {
        if (button.has(ID)) {
            id = button.getString(ID);
        }
        if (button.has(CAPTIONS)) {
            JSONObject captionsJson = button.getJSONObject(CAPTIONS);
            Iterator<String> keys = captionsJson.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = captionsJson.getString(key);
                captions.put(key, value);
            }

        }
        if (button.has(IMAGES)) {
            JSONObject imagesJson = button.getJSONObject(IMAGES);
            Iterator<String> keys = imagesJson.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = imagesJson.getString(key);
                // Strips the game's relative resource prefix and roots the rest at clientPath. For
                // gameCode "g1", clientPath "/c" and value "../g1/resources/img/b.png", the stored
                // path is "/c/img/b.png".
                String cleanPath = value.replace("../" + gameCode + "/resources", "");
                images.put(key, clientPath + cleanPath);
            }
        }
        if (button.has(AVAILABLE_IN_MODE)) {
            JSONArray availableInMode = button.getJSONArray(AVAILABLE_IN_MODE);
            for (int i = 0; i < availableInMode.length(); i++) {
                modes.add(availableInMode.getString(i));
            }
        }
    }

    public String getIdForMessengerAction() {
        // If the JSON had no id, this yields "user_button_null".
        return "user_button_" + id;
    }

    /**
     * Returns the caption for the given code, else the English one, else null.
     */
    public String getCaptionForLanguage(String languageCode) {
        String caption = captions.get(languageCode);
        if (caption == null) {
            caption = captions.get("en");
        }

        return caption;
    }

    public String getCaption() {
        String caption = captions.get(language);
        if (caption == null) {
            caption = captions.get("en");
        }

        return caption;
    }

    public Visibility getVisibility() {
        Visibility visibility;

        // REAL and FUN together give all, and REAL alone gives loggedIn. Everything else gives
        // loggedOut, including FUN alone or no modes.
        if (modes.contains("REAL") && modes.contains("FUN")) {
            visibility = Visibility.all;
        } else if (modes.contains("REAL")) {
            visibility = Visibility.loggedIn;
        } else {
            visibility = Visibility.loggedOut;
        }

        return visibility;
    }

    public String getImageForState(ButtonState state) {
        // The state must have an image; otherwise imagePath is null and lastIndexOf throws
        // NullPointerException.
        String imagePath = images.get(state.getStateName());
        int startIndex = imagePath.lastIndexOf("/");
        if (startIndex < 0) {
            startIndex = 0;
        } else {
            startIndex = startIndex + 1;
        }
        // Keeps the text after the last slash and removes the extensions, so "/c/img/b.png"
        // becomes "b".
        String imageName = imagePath.substring(startIndex, imagePath.length());
        return imageName.replace(".png", "").replace(".jpg", "");
    }

    public String getDefaultImage() {
        // Unlike getImageForState, this returns the full stored path, or null if there is no
        // enabled image.
        return images.get(ButtonState.ENABLED.getStateName());
    }

    public enum ButtonState {
        ENABLED("enabled"), PRESSED("pressed"), DISABLED("disabled");

        /**
         * Matches the keys used in the images JSON object.
         */
        private String stateName;

        ButtonState(String s) {
            this.stateName = s;
        }

        public String getStateName() {
            return stateName;
        }
    }
}
