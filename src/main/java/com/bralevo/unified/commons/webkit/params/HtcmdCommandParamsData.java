package com.bralevo.unified.commons.webkit.params;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Per htcmd action, the names under which a page sends params mapped to the names the app reads,
 * e.g. {"commands": {"login": {"user": "username", "pass": "password"}}}.
 */
public class HtcmdCommandParamsData {

    @SerializedName("commands")
    private Map<String, Map<String, String>> commands;

    public HtcmdCommandParamsData(Map<String, Map<String, String>> commands) {
        this.commands = commands;
    }

    /**
     * The app's name for a param of the action; a param with no mapping keeps its name. The
     * action is matched ignoring case.
     */
    public String getParamName(String action, String param) {
        if (commands != null && action != null) {
            for (Map.Entry<String, Map<String, String>> command : commands.entrySet()) {
                if (action.equalsIgnoreCase(command.getKey()) && command.getValue() != null) {
                    String mapped = command.getValue().get(param);
                    return mapped != null ? mapped : param;
                }
            }
        }
        return param;
    }
}
