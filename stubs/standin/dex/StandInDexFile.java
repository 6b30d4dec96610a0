package standin.dex;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the device's dex runtime (not part of the app), a Robolectric shadow of DexFile named
 * in src/test/resources/robolectric.properties. On the JVM there is no ART to open a dex file, so
 * Robolectric's DexFile lists no classes. This stand-in reads a code file (a game module's
 * classes.jar) as a jar of classes: entries() gives the name of each class in it, as ART lists the
 * classes of a dex file; a file that is not such a jar cannot be read.
 * A DexClassLoader asks its parent first, as on Android, so a class the app's own class path also
 * has is the one loaded.
 */
@Implements(DexFile.class)
public class StandInDexFile extends ShadowDexFile {

    @RealObject
    private DexFile dexFile;

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        try (ZipFile jar = new ZipFile(dexFile.getName())) {
            for (ZipEntry entry : Collections.list(jar.entries())) {
                if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                    String name = entry.getName();
                    names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Not a code file: " + dexFile.getName(), e);
        }
        return Collections.enumeration(names);
    }
}
