/*
 * Stand-in for the game engine (headless, no drawing): a scene loader that would load in packs; headless
 * it keeps the pack sizes and loads like the plain loader.
 */
package com.bralevo.ngm.uicore.stage.loading;

import com.bralevo.ngm.uicore.stage.Scene;

public class PackSceneLoader extends SceneLoader {

    private int packSize = 5;
    private int urgentPackSize = 1;

    public PackSceneLoader(Scene scene) {
        super(scene);
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
    }

    public int getPackSize() {
        return packSize;
    }

    public void setUrgentPackSize(int urgentPackSize) {
        this.urgentPackSize = urgentPackSize;
    }

    public int getUrgentPackSize() {
        return urgentPackSize;
    }
}
