package com.bralevo.middle.model.config;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.webkit.params.HtcmdCommandParamsData;

/**
 * Parameter names of the htcmd commands that web pages send to the client. A layout without a
 * mapping file gets an empty instance.
 */
public class CommandParamsMapping {

    @SerializedName("htcmd")
    private HtcmdCommandParamsData htcmdCommandParamsData;

    public HtcmdCommandParamsData getHtcmdCommandParamsData() {
        return htcmdCommandParamsData;
    }
}
