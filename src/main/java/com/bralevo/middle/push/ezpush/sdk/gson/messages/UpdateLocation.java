/*
 * Request body that reports a device's position: the registration id pair, plus longitude and
 * latitude as doubles.
 */
package com.bralevo.middle.push.ezpush.sdk.gson.messages;

public class UpdateLocation extends EzPushRequest {

	private EzPushRequest.Id deviceRegistrationId = new EzPushRequest.Id();

	private double longitude;
	private double latitude;

	/**
	 * Longitude comes before latitude, so swapped arguments still compile without notice, since
	 * both are double.
	 */
	public UpdateLocation(String hwid, String applicationId, double longitude, double latitude) {
		deviceRegistrationId.hwid = hwid;
		deviceRegistrationId.applicationId = applicationId;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public String toString() {
		return "UpdateLocation{" + "deviceRegistrationId=" + deviceRegistrationId + ", longitude=" + longitude
				+ ", latitude=" + latitude + '}';
	}
}
