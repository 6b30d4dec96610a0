package com.bralevo.gameplatform.dynamicload;

import android.content.Context;

import java.io.File;

/**
 * A downloaded native game module on the device. Every module has its own folder under the
 * modules folder, named after the game code; the game's assets are in its "assets" folder and the
 * game's core classes in "classes.jar".
 */
public class ModuleResource {

    private static final String MODULES_DIR_NAME = "modules";
    private static final String ASSETS_DIR_NAME = "assets";
    private static final String CODE_FILE_NAME = "classes.jar";

    private static File modulesDir;

    private final String moduleId;

    /**
     * Must run once before modules are looked up; the middle layer calls it at start.
     */
    public static void init(Context context) {
        modulesDir = context.getApplicationContext().getDir(MODULES_DIR_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isInitialized() {
        return modulesDir != null;
    }

    public static File getModulesDir() {
        return modulesDir;
    }

    public ModuleResource(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public File getModuleDir() {
        return new File(modulesDir, moduleId);
    }

    public File getModuleAssetsDir() {
        return new File(getModuleDir(), ASSETS_DIR_NAME);
    }

    public File getModuleCodeFile() {
        return new File(getModuleDir(), CODE_FILE_NAME);
    }

    /**
     * True when the module folder holds at least one file.
     */
    public boolean exists() {
        String[] content = getModuleDir().list();
        return content != null && content.length > 0;
    }
}
