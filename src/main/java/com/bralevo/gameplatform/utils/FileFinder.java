/*
 * Recursively searches a directory tree for a non-directory file with an exact name, keeping the
 * match in a field that clear() resets.
 */
package com.bralevo.gameplatform.utils;

import java.io.File;

public class FileFinder {
    private File resultFile;

    public File findFileInDir(File file, String name) {
        findFile(file, name);
        // Later matches overwrite earlier ones; without clear(), a search that finds nothing
        // returns the previous result.
        return resultFile;
    }

    private void findFile(File file, String name) {
        if (!file.isDirectory() && name.equals(file.getName())) {
            resultFile = file;
        } else if (file.isDirectory()) {
            File[] fileArray = file.listFiles();
            if (fileArray == null) {
                return;
            }
            for (File fileNew : fileArray) {
                findFile(fileNew, name);
            }
        }
    }

    public void clear() {
        resultFile = null;
    }
}
