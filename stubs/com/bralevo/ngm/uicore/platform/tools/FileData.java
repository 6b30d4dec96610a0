/*
 * Stand-in for the game engine (headless, no drawing): a file the platform stored: its name and url.
 */
package com.bralevo.ngm.uicore.platform.tools;

public class FileData {

    private final String name;
    private final String url;

    public FileData(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
