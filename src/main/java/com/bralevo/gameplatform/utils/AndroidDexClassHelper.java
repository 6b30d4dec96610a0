package com.bralevo.gameplatform.utils;

import com.bralevo.nativeclient.utils.DexClassLoaderProvider;
import com.bralevo.utils.reflection.Reflection;

/**
 * Lets the engine find the classes of the loaded game modules.
 */
public class AndroidDexClassHelper implements Reflection.Helper {

    @Override
    public Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className, true, DexClassLoaderProvider.getInstance().getDexClassLoader());
    }
}
