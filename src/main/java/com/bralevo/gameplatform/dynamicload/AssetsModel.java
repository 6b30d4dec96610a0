package com.bralevo.gameplatform.dynamicload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets.json file of a native game module: the names of the files the game cannot run
 * without, e.g. {"files":["slots.zip","assets.json"]}.
 */
public class AssetsModel {

    public static final String FILE_NAME = "assets.json";

    @SerializedName("files")
    private List<String> files = new ArrayList<>();

    public List<String> getFiles() {
        return files;
    }

    public boolean hasFile(String fileName) {
        return files != null && files.contains(fileName);
    }
}
