package com.bralevo.gameplatform.dynamicload;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets.json file of a native game module: the names of the files the game cannot run
 * without, e.g. {"files":["slots.zip","assets.json"]}, and the module's core class, e.g.
 * "coreClass":"com.example.slots.SlotsCore".
 */
public class AssetsModel {

    public static final String FILE_NAME = "assets.json";

    @SerializedName("files")
    private List<String> files = new ArrayList<>();

    @SerializedName("coreClass")
    private String coreClass;

    public List<String> getFiles() {
        return files;
    }

    public String getCoreClass() {
        return coreClass;
    }

    public boolean hasFile(String fileName) {
        return files != null && files.contains(fileName);
    }
}
