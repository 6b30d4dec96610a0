package com.bralevo.nativeclient.utils;

/**
 * Holds the class loader of the game modules loaded so far. DexLoader chains every newly loaded
 * module on the previous loader, so the latest one sees all loaded modules.
 */
public final class DexClassLoaderProvider {

    private static final DexClassLoaderProvider INSTANCE = new DexClassLoaderProvider();

    private volatile ClassLoader dexClassLoader;

    private DexClassLoaderProvider() {
    }

    public static DexClassLoaderProvider getInstance() {
        return INSTANCE;
    }

    public boolean hasDexClassLoader() {
        return dexClassLoader != null;
    }

    /**
     * Before any module is loaded this is the app's own class loader, so cores built into the app
     * are found too.
     */
    public ClassLoader getDexClassLoader() {
        return dexClassLoader != null ? dexClassLoader : DexClassLoaderProvider.class.getClassLoader();
    }

    public void setDexClassLoader(ClassLoader dexClassLoader) {
        this.dexClassLoader = dexClassLoader;
    }
}
