/*
 * Behaves as a plain String-to-String HashMap and adds only three constants, two of them URL open
 * modes.
 */
package com.bralevo.middle.model.config;

import java.util.HashMap;

public class UrlsConfig extends HashMap<String, String> {

	public static final String URL_OPEN_MODE_WEB_VIEW = "webview";
	public static final String URL_OPEN_MODE_BROWSER = "browser";
	public static final String KRISE_KEY ="krise";

}
