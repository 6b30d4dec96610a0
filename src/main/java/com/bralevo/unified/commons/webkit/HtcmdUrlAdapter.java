package com.bralevo.unified.commons.webkit;

/**
 * Turns page URLs that stand for a native command into "htcmd" URLs; any other URL is returned
 * unchanged.
 */
public interface HtcmdUrlAdapter {

    String adapt(String url);
}
