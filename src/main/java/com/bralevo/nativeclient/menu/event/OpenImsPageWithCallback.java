package com.bralevo.nativeclient.menu.event;

/**
 * Opens a page of the lobby's IMS by its URL id.
 */
public class OpenImsPageWithCallback {

	public final String title;
	public final String urlId;

	public OpenImsPageWithCallback(String title, String urlId) {
		this.title = title;
		this.urlId = urlId;
	}
}
