package com.bralevo.unified.html.platform;

import android.text.TextUtils;

import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Speaks the client platform protocol of HTML games.
 * <p>
 * A game posts JSON objects (window.nw.postMessage) whose "event" names what happened, with the
 * values in the other keys:
 * <ul>
 * <li>"loadingProgress" {"progress": int}</li>
 * <li>"autoplayStarted", "autoplayStopped"</li>
 * <li>"gameBusy" {"busy": boolean}</li>
 * <li>"windowId" {"windowSessionId": string}</li>
 * <li>"showPage" {"pageId": string}</li>
 * <li>"gameReadyTakeMessage", "gameReady"</li>
 * <li>"getAllLocalStorageValues" {"protocol": string}</li>
 * <li>"setLocalStorageValue" {"key": string, "value": string}</li>
 * <li>"playForReal", "logout", "promptReload"</li>
 * <li>"launchGame" {"gameId": string}</li>
 * </ul>
 * The client answers with JSON objects of the same form ("soundChange", "soundSettings",
 * "allLocalStorageValues"). Those are returned already escaped for a single-quoted JavaScript
 * string, as they are put into window.nw.sendToCP('...').
 */
public class ClientPlatformMessageHandler {

    private static final String LOG_TAG = "ClientPlatformMessageHandler";

    private static final String KEY_EVENT = "event";

    private final Gson gson = new Gson();

    /**
     * Emits the message parsed from the text, or nothing when the text is not a message of this
     * protocol.
     */
    public Observable<ClientPlatformMessage> handleMessage(String message) {
        ClientPlatformMessage platformMessage = parse(message);
        return platformMessage != null ? Observable.just(platformMessage) : Observable.<ClientPlatformMessage>empty();
    }

    /**
     * Small games are muted and the game shown full screen plays its sound.
     */
    public String getSoundChangeNotificationMessage(boolean isFullScreen) {
        JsonObject message = event("soundChange");
        message.addProperty("muted", !isFullScreen);
        return toJsString(message);
    }

    public String getSoundEnablingMessage(GamesLobbyInterface lobby) {
        JsonObject message = event("soundSettings");
        message.addProperty("enabled", lobby.isSoundEnabled());
        return toJsString(message);
    }

    /**
     * The request's protocol value is sent back, so the game can match the answer to its request.
     */
    public String getAllLocalStorageValuesResponse(String requestProtocol, Map<String, String> values) {
        JsonObject message = event("allLocalStorageValues");
        message.addProperty("protocol", requestProtocol);
        message.add("values", gson.toJsonTree(values != null ? values : new HashMap<String, String>()));
        return toJsString(message);
    }

    private ClientPlatformMessage parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return null;
            }
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            Logger.d(LOG_TAG, "Not a client platform message: " + text);
            return null;
        }
        String event = getString(json, KEY_EVENT);
        if (event == null) {
            return null;
        }
        switch (event) {
            case "loadingProgress": {
                final int progress = getInt(json, "progress");
                return platform -> platform.showGameLoadingProgress(progress);
            }
            case "autoplayStarted":
                return platform -> platform.showMultipleGamesWheel(true);
            case "autoplayStopped":
                return platform -> platform.showMultipleGamesWheel(false);
            case "gameBusy": {
                final boolean busy = getBoolean(json, "busy");
                return platform -> platform.onGameBusy(busy);
            }
            case "windowId": {
                final String windowSessionId = getString(json, "windowSessionId");
                return windowSessionId == null ? null : platform -> platform.saveWindowId(windowSessionId);
            }
            case "showPage": {
                final String pageId = getString(json, "pageId");
                return pageId == null ? null : platform -> platform.showPage(pageId);
            }
            case "gameReadyTakeMessage":
                return ClientPlatform::onGameReadyTakeMessage;
            case "gameReady":
                return ClientPlatform::onGameReady;
            case "getAllLocalStorageValues": {
                final String protocol = getString(json, "protocol");
                return platform -> platform.onGetAllLocalStorageValuesRequest(protocol);
            }
            case "setLocalStorageValue": {
                final String key = getString(json, "key");
                final String value = getString(json, "value");
                return key == null ? null : platform -> platform.setLocalStorageValue(key, value);
            }
            case "playForReal":
                return ClientPlatform::onPlayForReal;
            case "logout":
                return ClientPlatform::onGameLogOut;
            case "launchGame": {
                final String gameId = getString(json, "gameId");
                return gameId == null ? null : platform -> platform.onLaunchGame(gameId);
            }
            case "promptReload":
                return ClientPlatform::onGamePromptReload;
            default:
                Logger.d(LOG_TAG, "Unknown client platform event: " + event);
                return null;
        }
    }

    private static JsonObject event(String name) {
        JsonObject message = new JsonObject();
        message.addProperty(KEY_EVENT, name);
        return message;
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static int getInt(JsonObject json, String key) {
        JsonElement element = json.get(key);
        try {
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean getBoolean(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    /**
     * Gson already writes ' as \u0027, so only backslashes need doubling for the JavaScript
     * literal.
     */
    private String toJsString(JsonObject message) {
        return gson.toJson(message).replace("\\", "\\\\").replace("'", "\\'");
    }
}
