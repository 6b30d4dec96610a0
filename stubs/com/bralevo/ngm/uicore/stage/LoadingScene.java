/*
 * Stand-in for the game engine (headless, no drawing): a scene shown while another one loads; show puts
 * it on stage, loads the target and then shows the target.
 */
package com.bralevo.ngm.uicore.stage;

import com.bralevo.ngm.uicore.stage.loading.SceneLoadHandler;
import com.bralevo.ngm.uicore.project.Stage;

public class LoadingScene extends Scene {

    @SuppressWarnings("rawtypes")
    public void show(Scene target) {
        Stage.show(this);
        target.load(SceneLoadHandler.SHOW);
    }
}
