/*
 * String helpers for slash-separated paths: splitting off parent, file name and extension,
 * joining, collapsing "name/../" pairs, and a scheme-style absoluteness test.
 */
package com.bralevo.utils;

public class PathUtils {

    public static String parent(String path) {
        int sl = path.lastIndexOf("/");
        // A slash at index 0 or no slash gives "", so "/a" and "a" both have parent "".
        return sl > 0 ? path.substring(0, sl) : "";
    }

    public static String fileName(String path, boolean withExtension) {
        int sl = path.lastIndexOf("/");
        String fName = path;
        if (sl >= 0)
            fName = path.substring(sl+1);
        if (!withExtension) {
            int idot = fName.lastIndexOf(".");
            // A dot at index 0 is kept, so ".profile" stays whole.
            if (idot > 0)
                fName = fName.substring(0, idot);
        }
        return fName;
    }

    public static String fileName(String path) {
        return fileName(path, true);
    }

    public static String extension(String path) {
        int sl = path.lastIndexOf("/");
        int idot = path.lastIndexOf(".");
        // A dot at the start of the file name, or none in it, gives "", so ".profile" has no extension.
        return idot > sl + 1 ? path.substring(idot+1) : "";
    }

    public static String append(String parent, String path) {
        String separator = parent.endsWith("/") ? "" : "/";
        // An empty parent returns path unchanged, with no leading slash.
        return !parent.isEmpty() ? parent + separator + path : path;
    }

    // Repeatedly removes "segment/../" pairs until nothing changes
    public static String normalize(String path) {
        for (;;) {
            int pathLen = path.length();
            // Only a segment followed by "/../" is removed, and never a "../" itself. Worked
            // example: "x/y/../../z" becomes "x/../z", then "z".
            path = path.replaceAll("(?<![^/])(?!\\.\\./)[^/]+/\\.\\./", "");
            if (path.length() == pathLen)
                return path;
        }
    }

    public static boolean isAbsolute(String path) {
        if (path != null) {
            int len = path.length();
            for (int i = 0; i < len; ++i) {
                char c = path.charAt(i);
                switch (c) {
                    case '/':
                    case '\\':
                        return false;
                    case ':':
                        return true;
                    case '.':
                        if (i == 0)
                            return false;
                }
            }
            return false;
        }
        return true;
    }
}
