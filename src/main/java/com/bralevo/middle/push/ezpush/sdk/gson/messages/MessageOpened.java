/*
 * Request body that reports a push message was opened on a device: the message id plus the device
 * registration, a hwid and applicationId pair the constructor fills in.
 */
package com.bralevo.middle.push.ezpush.sdk.gson.messages;

public class MessageOpened extends EzPushRequest {

	private EzPushRequest.Id deviceRegistrationId = new EzPushRequest.Id();

	private String messageId;

	public MessageOpened(String hwid, String applicationId, String messageId) {
		deviceRegistrationId.hwid = hwid;
		deviceRegistrationId.applicationId = applicationId;
		this.messageId = messageId;
	}

	@Override
	public String toString() {
		return "MessageOpened{" + "deviceRegistrationId=" + deviceRegistrationId + ", messageId='" + messageId + '\''
				+ '}';
	}
}
