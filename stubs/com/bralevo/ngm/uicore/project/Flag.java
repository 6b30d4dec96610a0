/*
 * Stand-in for the game engine (headless, no drawing): engine switches read from the project arguments
 * ("on"/"true" switch a flag on; a number is its value).
 */
package com.bralevo.ngm.uicore.project;

public enum Flag {
    G2D_CACHE("g2d.cache", 1),
    PACKLOAD("packload", 0),
    PACKLOAD_SIZE("packload.size", 5),
    PACKLOAD_SIZE_URGENT("packload.size.urgent", 1);

    private final String id;
    private final Number defaultValue;

    Flag(String id, Number defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        String value = Project.getArgument(id);
        if (value == null) {
            return defaultValue.doubleValue() != 0;
        }
        return value.equals("on") || value.equals("true") || value.equals("1");
    }

    public Number getValue() {
        String value = Project.getArgument(id);
        try {
            return value == null ? defaultValue : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
