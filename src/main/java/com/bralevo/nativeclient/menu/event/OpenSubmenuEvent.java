/*
 * Immutable event carrying the id of the parent entry whose submenu should open.
 */
package com.bralevo.nativeclient.menu.event;

public class OpenSubmenuEvent {

	public final String parentId;

	public OpenSubmenuEvent(String parentId) {
		super();
		this.parentId = parentId;
	}
}
