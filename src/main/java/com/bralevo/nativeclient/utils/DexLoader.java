/*
 * Loads classes from dex files at runtime. For each file it builds a DexClassLoader and hands it
 * to DexClassLoaderProvider, then uses a DexFile only to list class names and loads each one
 * through the new loader. The DexFile optimisation writes temp files named "opt…dex" into the
 * cache dir, and removeDexOptFilesFromCache deletes them.
 */
package com.bralevo.nativeclient.utils;

import android.content.Context;

import com.bralevo.unified.utils.Logger;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

public class DexLoader {

	private final static String LOG_TAG = DexLoader.class.getSimpleName();

	/**
	 * Context.getDir prefixes the name with "app_", giving a private "app_outdex" directory.
	 */
	public static final String	CACHED_DIR_NAME = "outdex";

	/**
	 * Load dex files
	 * @param files dex files to load
	 */
	public static void loadDexFiles(File[] files, Context context) {
		// Files load in array order, which matters because each new loader can take the previous
		// one as its parent. A bad entry throws and skips every later file.
		for(int i = 0; i < files.length; i++){
			loadDex(files[i], context);
		}
	}

	/**
	 * Load dex file
	 * @param dexFile dex file to load
	 * @param context application context
	 */
	public static void loadDex(File dexFile, Context context){
		// A missing path or a directory is rejected with IllegalArgumentException before anything
		// is created.
		if(!dexFile.exists() || dexFile.isDirectory()){
			throw new IllegalArgumentException("Argument " + dexFile + " is not a file or does not exist");
		}

		DexFile dx = null;
		final File optimizedDexOutputPath = context.getDir(CACHED_DIR_NAME, 0);
		log("OptimizedDexOutputPath: " + optimizedDexOutputPath);
		try{
			File fakeOutputDexDir = new File(context.getFilesDir().getAbsolutePath() + "/outputdexcontainer");
			// mkdir returns false when the directory already exists, and that result is ignored.
			fakeOutputDexDir.mkdir();
			// The parent is the provider's stored loader when it reports one, otherwise the app
			// class loader, so classes from earlier dex files stay visible to this one.
			DexClassLoader   dcl = new DexClassLoader(dexFile.getAbsolutePath(), fakeOutputDexDir.getAbsolutePath(), null, DexClassLoaderProvider.getInstance().hasDexClassLoader() ? DexClassLoaderProvider.getInstance().getDexClassLoader() : context.getClassLoader());
			// Stored before any class is loaded, so the new loader stays in the provider even if
			// the steps below throw IOException.
			DexClassLoaderProvider.getInstance().setDexClassLoader(dcl);
			String dxPath = dexFile.getAbsolutePath();

			// createTempFile names the file "opt" + random digits + "dex", for example opt1234dex,
			// which the cleanup pattern matches.
			File dexOut = File.createTempFile("opt", "dex", context.getCacheDir());
			dx = DexFile.loadDex(dxPath, dexOut.getPath(), 0);

			Enumeration<String> classNames = dx.entries();
			while (classNames.hasMoreElements()) {
				final String className = classNames.nextElement();
				try {
					// Loads every listed class eagerly. A failure is logged and the loop moves on
					// to the next name.
					dcl.loadClass(className);
				} catch (ClassNotFoundException e) {
					// Not found
					log("Failed loading class: " + className);
					Logger.e(e);
				}
			}
		} catch (IOException e) {
			// IOException is logged and not rethrown, so callers cannot tell a failed load from a
			// good one.
			Logger.e(e);
		} finally {
			if (dx != null) {
				try {
					dx.close();
				} catch (IOException e) {
					Logger.e(e);
				}
			}
		}
	}

	public static void removeDexOptFilesFromCache(final Context context) {
		final File cacheDir = context.getCacheDir();
		final File[] filesToRemove = cacheDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// String.matches must cover the whole name: "opt", at least one character, then
				// "dex". "opt42dex" matches, but "opt.dex.bak" does not.
				return filename.matches("opt(.+?)dex");
			}
		});
		// listFiles returns null when the cache dir cannot be read, and an empty array means
		// nothing to do.
		if(filesToRemove != null && filesToRemove.length > 0) {
			for (File file : filesToRemove){
				if(file.isFile()) {
					file.delete();
				}
			}
			// Lists every matched file, including any whose delete returned false.
			Logger.i(LOG_TAG, "Successfully removed dexopt files: " + Arrays.toString(filesToRemove));
		}
	}

	private static void log(final String msg) {
		Logger.d(LOG_TAG, msg);
	}
}
