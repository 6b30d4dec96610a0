package com.bralevo.middle.push.ezpush.sdk.gson.messages;

/**
 * Base of the JSON bodies posted to the EzPush server.
 */
public abstract class EzPushRequest {

	/**
	 * A device registration: the device's hardware id within one EzPush application.
	 */
	public static class Id {
		String hwid;
		String applicationId;

		@Override
		public String toString() {
			return "Id{" + "hwid='" + hwid + '\'' + ", applicationId='" + applicationId + '\'' + '}';
		}
	}
}
