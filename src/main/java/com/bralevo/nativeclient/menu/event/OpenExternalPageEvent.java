package com.bralevo.nativeclient.menu.event;

/**
 * Opens a web page by its absolute URL.
 */
public class OpenExternalPageEvent {

	public final String title;
	public final String url;

	public OpenExternalPageEvent(String title, String url) {
		this.title = title;
		this.url = url;
	}
}
