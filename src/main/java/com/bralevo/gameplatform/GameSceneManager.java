/*
 * Decides what the Android back button does for a running game and asks the game to confirm
 * logout. The current scene name is pushed in through updateCurrentScene. For the settings,
 * paytable or help scenes, handleBackButton asks the game to close the scene. Otherwise it falls
 * back to the logout confirmation flow, which acts on the game's reply.
 */
package com.bralevo.gameplatform;

import android.content.Context;

import com.bralevo.gameplatform.messengers.RemoteMessengerAndroid;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.unified.utils.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameSceneManager {
    private static final List<String> CLOSABLE_SCENES;

    static {
        CLOSABLE_SCENES = Arrays.asList(new String[]{
                "settings",
                "paytable",
                "help"
        });
    }

    private String currentSceneName;
    private final Context context;
    private final RemoteMessengerAndroid<String> remoteMessenger;
    private final IMessenger<String> messenger;
    private final Runnable closeRunnable;

    public GameSceneManager(Context context, IMessenger<String> messenger, RemoteMessengerAndroid<String> remoteMessenger, Runnable closeRunnable) {
        this.context = context;
        this.remoteMessenger = remoteMessenger;
        this.messenger = messenger;
        this.closeRunnable = closeRunnable;
    }

    public void updateCurrentScene(String sceneName) {
        this.currentSceneName = sceneName;
    }

    public boolean handleBackButton() {
        boolean result;
        // The name is lowercased before the comparison, so Settings or HELP also count. A null
        // name goes straight to the logout path.
        if (this.currentSceneName != null && CLOSABLE_SCENES.contains(this.currentSceneName.toLowerCase())) {
            // The scene name is sent as stored, not lowercased, and no reply callback is passed.
            this.messenger.request("{\"classifier\":\"IBackButtonRequest\", \"sceneName\":\"" + this.currentSceneName + "\"}", null);
            result = true;
        } else {
            result = this.sendGameLogoutMessage(false);
        }

        return result;
    }

    /**
     * Returns true when a confirmation request was sent, which marks the back press as handled.
     * Returns false when the game model needs no confirmation, in which case nothing is sent.
     */
    public boolean sendGameLogoutMessage(final boolean logout) {
        boolean result = false;
        if (this.remoteMessenger.getGameModel().isGameLogoutConfirmRequired()) {
            result = true;
            this.messenger.request("{\"classifier\":\"LogoutConfirmRequest\"}", new IMessageCallback<String>() {
                @Override
                public void done(String responseText) {
                    try {
                        // The reply must be a JSON object with a boolean confirm. A missing key
                        // throws JSONException, which is logged, and then neither action runs.
                        JSONObject jsonObject = (JSONObject)(new JSONTokener(responseText)).nextValue();
                        boolean confirm = jsonObject.getBoolean("confirm");
                        if (confirm) {
                            // closeRunnable runs before the lobby logout. For example, confirm
                            // true with logout false only runs closeRunnable.
                            GameSceneManager.this.closeRunnable.run();
                        }

                        // Runs when logout is true and the confirmation was accepted.
                        if (confirm && logout) {
                            NCGamePlatform.get().getLobby().logout();
                        }
                    } catch (JSONException e) {
                        Logger.e(e);
                    }

                }
            });
        }

        return result;
    }
}
