/*
 * Stand-in for the game engine (headless, no drawing): the project's resources by id (texts, slices,
 * tweens, images and other resources), the storages, and file loading. Files are read from the
 * asset root folder, or else from the class path.
 */
package com.bralevo.ngm.uicore.project;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.animation.tween.TweenAnimation;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.resources.Slice;
import com.bralevo.ngm.uicore.utils.storage.Storage;
import com.bralevo.utils.concurrent.Callback;
import com.bralevo.utils.reflection.Reflection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Resources {

    public enum Dir {
        FONTS("fonts"), IMAGES("images"), SOUNDS("sounds"), DATA("data");

        private final String folder;

        Dir(String folder) {
            this.folder = folder;
        }

        public String getFolder() {
            return folder;
        }
    }

    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();
    private static final Map<String, Slice> SLICES = new ConcurrentHashMap<>();
    private static final Map<String, TweenAnimation> ANIMATIONS = new ConcurrentHashMap<>();
    private static final Map<String, LoadableResource> RESOURCES = new ConcurrentHashMap<>();
    private static final Map<Storage.Type, Storage> STORAGES = new EnumMap<>(Storage.Type.class);
    private static File assetRoot;

    private Resources() {
    }

    public static void setAssetRoot(File root) {
        assetRoot = root;
    }

    public static void putText(String id, String text) {
        TEXTS.put(id, text);
    }

    /**
     * The text with the id, or the id itself.
     */
    public static String getText(String id) {
        String text = TEXTS.get(id);
        return text != null ? text : id;
    }

    public static void putSlice(Slice slice) {
        SLICES.put(slice.getId(), slice);
    }

    public static Slice slice(String id) {
        return SLICES.get(id);
    }

    public static void putAnimation(String id, TweenAnimation tween) {
        ANIMATIONS.put(id, tween);
    }

    public static TweenAnimation getAnimation(String id) {
        return ANIMATIONS.get(id);
    }

    public static void putResource(String id, LoadableResource resource) {
        resource.setId(id);
        RESOURCES.put(id, resource);
    }

    @SuppressWarnings("unchecked")
    public static <R extends LoadableResource> R getResource(Class<R> type, String id) {
        LoadableResource resource = RESOURCES.get(id);
        return type.isInstance(resource) ? (R) resource : null;
    }

    public static ImageResource image(String id) {
        return getResource(ImageResource.class, id);
    }

    public static <R extends LoadableResource> R createAndSetupResource(Class<R> type, JMObject<JMNode> cfg) {
        R resource = Reflection.newInstance(type);
        resource.setup(cfg);
        return resource;
    }

    public static synchronized Storage getStorage(Storage.Type type) {
        Storage storage = STORAGES.get(type);
        if (storage == null) {
            storage = new Storage(type);
            STORAGES.put(type, storage);
        }
        return storage;
    }

    public static String resolve(String url, Dir dir) {
        return dir.getFolder() + "/" + url;
    }

    /**
     * Reads the file as UTF-8 text; the callback gets the text, or the failure.
     */
    public static void loadText(String path, Callback<String> callback) {
        String text;
        try {
            text = readText(path);
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(text);
    }

    private static String readText(String path) throws IOException {
        InputStream in = null;
        if (assetRoot != null && new File(assetRoot, path).isFile()) {
            in = new FileInputStream(new File(assetRoot, path));
        } else {
            in = Resources.class.getClassLoader().getResourceAsStream(path);
        }
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
