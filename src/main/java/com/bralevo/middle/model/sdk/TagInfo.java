package com.bralevo.middle.model.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * A tag an SDK sets for an analytics event; name and value may hold event placeholders.
 */
public class TagInfo {

    /**
     * Kind of tag. Constant names are the config values; the parser gives null for a name that is
     * not listed.
     */
    public enum Type {
    }

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    @SerializedName("type")
    private Type type;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Type getType() {
        return type;
    }
}
