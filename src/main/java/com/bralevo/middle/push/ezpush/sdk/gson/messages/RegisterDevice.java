/*
 * Request body that registers a device with one EzPush application: the nested registration id
 * pair, plus the sender id, user identity, language and timezone handed to the constructor.
 */
package com.bralevo.middle.push.ezpush.sdk.gson.messages;

public class RegisterDevice extends EzPushRequest {

	private EzPushRequest.Id deviceRegistrationId = new EzPushRequest.Id();

	private String senderId;
	private String userIdentity;
	private String language;
	/**
	 * Fixed for every request built by this class, because the constructor takes no platform
	 * argument.
	 */
	private String platform = "android";
	private String timezone;

	public RegisterDevice(String hwid, String applicationId, String senderId, String userIdentity, String language,
			String timezone) {
		deviceRegistrationId.hwid = hwid;
		deviceRegistrationId.applicationId = applicationId;
		this.senderId = senderId;
		this.userIdentity = userIdentity;
		this.language = language;
		this.timezone = timezone;
	}

	@Override
	public String toString() {
		return "RegisterDevice{" + "deviceRegistrationId=" + deviceRegistrationId + ", senderId='" + senderId + '\''
				+ ", userIdentity='" + userIdentity + '\'' + ", language='" + language + '\'' + ", platform='"
				+ platform + '\'' + ", timezone='" + timezone + '\'' + '}';
	}
}
