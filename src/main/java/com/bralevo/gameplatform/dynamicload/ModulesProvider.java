package com.bralevo.gameplatform.dynamicload;

import android.content.Context;

import com.bralevo.nativeclient.utils.DexLoader;
import com.bralevo.unified.utils.Logger;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds native game modules and loads their core classes into the shared dex class loader.
 */
public final class ModulesProvider {

    private static final String LOG_TAG = ModulesProvider.class.getSimpleName();

    private static final Set<String> loadedModules = new HashSet<>();

    private ModulesProvider() {
    }

    public static ModuleResource getModuleById(Context context, String moduleId) {
        if (!ModuleResource.isInitialized()) {
            ModuleResource.init(context);
        }
        return new ModuleResource(moduleId);
    }

    /**
     * Ids of the modules that have a non-empty folder on the device.
     */
    public static List<String> getInstalledModuleIds(Context context) {
        if (!ModuleResource.isInitialized()) {
            ModuleResource.init(context);
        }
        List<String> ids = new ArrayList<>();
        File[] dirs = ModuleResource.getModulesDir().listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory() && new ModuleResource(dir.getName()).exists()) {
                    ids.add(dir.getName());
                }
            }
        }
        return ids;
    }

    /**
     * Loads the module's core classes once per process. A module without a code file is left
     * as it is, so its core class is then looked up in the classes already loaded.
     */
    public static synchronized void loadModule(String moduleId, Context context) {
        if (loadedModules.contains(moduleId)) {
            return;
        }
        File codeFile = getModuleById(context, moduleId).getModuleCodeFile();
        if (codeFile.isFile()) {
            DexLoader.loadDex(codeFile, context.getApplicationContext());
            loadedModules.add(moduleId);
        } else {
            Logger.d(LOG_TAG, "Module " + moduleId + " has no code file " + codeFile);
        }
    }

    /**
     * The core class that the module's assets.json names, or null when it names none.
     */
    public static String getCoreClassName(String moduleId) {
        if (!ModuleResource.isInitialized()) {
            return null;
        }
        File assetsFile = new File(new ModuleResource(moduleId).getModuleDir(), AssetsModel.FILE_NAME);
        if (!assetsFile.isFile()) {
            return null;
        }
        try (Reader reader = new FileReader(assetsFile)) {
            AssetsModel model = new Gson().fromJson(reader, AssetsModel.class);
            return model != null ? model.getCoreClass() : null;
        } catch (IOException | RuntimeException e) {
            Logger.e(LOG_TAG, "Cannot read " + assetsFile, e);
            return null;
        }
    }

    /**
     * Forgets a loaded module, so it is loaded again after its files change.
     */
    public static synchronized void unloadModule(String moduleId) {
        loadedModules.remove(moduleId);
    }
}
