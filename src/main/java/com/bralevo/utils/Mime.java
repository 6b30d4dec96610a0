/*
 * Registry of MIME types and their file extensions, filled as each constant is constructed. Every
 * constructor registers its instance in two shared static maps: one keyed by type string, one
 * keyed by extension. Lookups read those maps directly, or through a filter so that each subclass
 * returns only its own kind. Constants live in nested classes, and Java initializes those classes
 * on first use, so a plain lookup through Mime only sees the groups that have already been
 * touched; the subclass byExtension and byType methods touch their own class first.
 */
package com.bralevo.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Mime {
    /**
     * Extension to every type that claims it, since several types share an extension: "xml" maps
     * to App.XHTML and Text.XML, "js" to App.JS and Text.JS, "mp4" to Audio.MP4 and Video.MP4.
     * Keys are stored exactly as passed, and all the shown ones are lowercase.
     */
    private static Map<String, Set<Mime>> extMap = new HashMap<>();
    /**
     * Type string to instance; registering the same type string again replaces the earlier entry.
     */
    private static Map<String, Mime> typeMap = new HashMap<>();
    private String type;

    /**
     * Registering here puts the object in the maps before any subclass constructor body runs. Mime
     * does not override equals or hashCode, so the sets hold instances by identity.
     */
    protected Mime(String type, String... extensions) {
        this.type = type;
        typeMap.put(type, this);
        for (String ext : extensions) {
            Set<Mime> mimes = extMap.get(ext);
            if (mimes == null) {
                mimes = new HashSet<>();
                extMap.put(ext, mimes);
            }
            mimes.add(this);
        }
    }

    public String type() {
        return type;
    }

    @Override
    public String toString() {
        return type();
    }

    public static Mime detectType(String type) {
        return typeMap.get(type);
    }

    public static Set<Mime> detect(String extension) {
        // Lowercases and trims the query, so " MP4 " finds {Audio.MP4, Video.MP4}. An extension
        // with no entry gives null rather than an empty set, and a null extension throws.
        return extMap.get(extension.toLowerCase().trim());
    }

    /**
     * Returns null both when the type is unknown and when it belongs to another kind:
     * Audio.byType("video/mp4") gives null.
     */
    protected static Mime detectType(String type, Filter<Mime> filter) {
        Mime res = detectType(type);
        if (res != null && !filter.accept(res))
            res = null;
        return res;
    }

    /**
     * HashSet order is unspecified, so the result is only determined when exactly one candidate
     * passes the filter. That holds for every shared extension shown, because each one is split
     * across different subclasses.
     */
    protected static Mime detectFirst(String ext, Filter<Mime> filter) {
        Set<Mime> applicable = detect(ext);
        if (applicable != null) {
            for (Mime mime : applicable) {
                if (filter.accept(mime))
                    return mime;
            }
        }
        return null;
    }

    public static class App extends Mime {
        /**
         * No extensions, so this is reachable only by its type string.
         */
        public static final App BIN = new App("application/octet-stream");
        public static final App JSON = new App("application/json", "json");
        public static final App JS = new App("application/javascript", "js");
        public static final App XHTML = new App("application/xhtml+xml", "xhtml", "xml");

        public App(String type, String... extensions) {
            super(type, extensions);
        }
    }

    public static class Audio extends Media {
        public static final Audio BASIC = new Audio("audio/basic");
        public static final Audio WAV = new Audio("audio/wav", "wav");
        public static final Audio MP3 = new Audio("audio/mpeg", "mp3");
        public static final Audio OGG = new Audio("audio/ogg", "ogg");
        /**
         * Both "mp4" and "m4a" point here; Video.MP4 also claims "mp4".
         */
        public static final Audio MP4 = new Audio("audio/mp4", "mp4", "m4a");
        public static final Audio VORBIS = new Audio("audio/vorbis");
        public static final Audio WMA = new Audio("audio/x-ms-wma", "wma");
        public static final Audio REAL = new Audio("audio/vnd.rn-realaudio", "ra");
        public static final Audio WEBM = new Audio("audio/webm", "webm");
        public static final Audio MKA = new Audio("audio/x-matroska", "mka");

        public Audio(String type, String... extensions) {
            super(type, extensions);
        }

        /**
         * Used by byExtension and byType below; because it admits only Audio, their casts cannot
         * fail.
         */
        final static Filter<Mime> filter = new Filter<Mime>() {
            @Override
            public boolean accept(Mime mime) {
                return mime instanceof Audio;
            }
        };

        public static Audio byExtension(String ext) {
            return (Audio)detectFirst(ext, filter);
        }

        public static Audio byType(String type) {
            return (Audio)detectType(type, filter);
        }
    }


    public static class Font extends Mime {
        public static final Font OTF = new Font("font/otf", "otf");
        public static final Font TTF = new Font("font/ttf", "ttf");
        public static final Font SFNT = new Font("font/sfnt", "sfnt");
        public static final Font WOFF = new Font("font/woff", "woff");
        public static final Font WOFF2 = new Font("font/woff2","woff2");
        public static final Font EOT = new Font("application/vnd.ms-fontobject", "eot");

        public Font(String type, String... extensions) {
            super(type, extensions);
        }

        final static Filter<Mime> filter = new Filter<Mime>() {
            @Override
            public boolean accept(Mime mime) {
                return mime instanceof Font;
            }
        };

        public static Font byExtension(String ext) {
            return (Font)detectFirst(ext, filter);
        }

        public static Font byType(String type) {
            return (Font)detectType(type, filter);
        }

    }


    public static class Image extends Mime {

        public static final Image JPEG = new Image("image/jpeg", "jpeg", "jpg");
        public static final Image PNG = new Image("image/png", "png");
        public static final Image GIF = new Image("image/gif", "gif");
        public static final Image SVG = new Image("image/svg+xml", "svg");
        public static final Image PJPEG = new Image("image/pjpeg", "pjpeg", "pjpg");
        public static final Image ICO = new Image("image/vnd.microsoft.icon", "ico");

        public Image(String type, String... extensions) {
            super(type, extensions);
        }

        final static Filter<Mime> filter = new Filter<Mime>() {
            @Override
            public boolean accept(Mime mime) {
                return mime instanceof Image;
            }
        };

        public static Image byExtension(String ext) {
            return (Image)detectFirst(ext, filter);
        }

        public static Image byType(String type) {
            return (Image)detectType(type, filter);
        }

    }


    /**
     * Shared superclass of Audio and Video with no filter or lookups of its own.
     */
    public static class Media extends Mime {
        protected Media(String type, String... extensions) {
            super(type, extensions);
        }
    }


    public static class Text extends Mime {

        public static final Text PLAIN = new Text("text/plain");
        /**
         * Shares "xml" with App.XHTML; Text.byExtension("xml") returns this, and App has no
         * extension lookup.
         */
        public static final Text XML = new Text("text/xml", "xml");
        public static final Text HTML = new Text("text/html", "html", "htm");
        public static final Text CSS = new Text("text/css", "css");
        public static final Text JS = new Text("text/javascript", "js");

        public Text(String type, String... extensions) {
            super(type, extensions);
        }

        final static Filter<Mime> filter = new Filter<Mime>() {
            @Override
            public boolean accept(Mime mime) {
                return mime instanceof Text;
            }
        };

        public static Text byExtension(String ext) {
            return (Text)detectFirst(ext, filter);
        }

        public static Text byType(String type) {
            return (Text)detectType(type, filter);
        }

    }


    public static class Video extends Media {

        public static final Video MPEG = new Video("video/mpeg", "mpeg", "mpg");
        public static final Video MP4 = new Video("video/mp4", "mp4");
        public static final Video M4V = new Video("video/x-m4v", "m4v");
        public static final Video FLV = new Video("video/x-flv", "flv");
        public static final Video OGG = new Video("video/ogg", "ogv");
        public static final Video WMV = new Video("video/x-ms-wmv", "wmv");
        public static final Video QTIME = new Video("video/quicktime", "mov", "qt");
        public static final Video WEBM = new Video("video/webm", "webm");
        public static final Video MKV = new Video("video/x-matroska", "mkv", "mk3d");

        public Video(String type, String... extensions) {
            super(type, extensions);
        }

        final static Filter<Mime> filter = new Filter<Mime>() {
            @Override
            public boolean accept(Mime mime) {
                return mime instanceof Video;
            }
        };

        public static Video byExtension(String ext) {
            return (Video)detectFirst(ext, filter);
        }

        public static Video byType(String type) {
            return (Video)detectType(type, filter);
        }

    }
}
