package com.bralevo.unified.commons.webkit;

/**
 * A screen that can open a web page inside the app.
 */
public interface ExternalPageNavigator {

    void openUrlInNativeWebView(ExternalPageParams params, boolean noHeader);
}
