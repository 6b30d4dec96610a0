package com.bralevo.gameplatform.event;

/**
 * The game opened another scene, e.g. "game", "paytable" or "help".
 */
public class GameSceneChangedEvent {

    private final String gameScene;

    public GameSceneChangedEvent(String gameScene) {
        this.gameScene = gameScene;
    }

    public String getGameScene() {
        return gameScene;
    }
}
