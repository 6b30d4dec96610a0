/*
 * Request message that names one device by hwid and application id and carries key/value tags for
 * it; the constructor fills both, and toString renders them as text.
 */
package com.bralevo.middle.push.ezpush.sdk.gson.messages;

import java.util.ArrayList;
import java.util.List;

public class UpdateUserTags extends EzPushRequest {
	public static class Tag {
		private String key;
		private String value;

		public Tag(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return "Tag{" + "key='" + key + '\'' + ", value='" + value + '\'' + '}';
		}
	}

	private EzPushRequest.Id deviceRegistrationId = new EzPushRequest.Id();

	private List<Tag>        tags                 = new ArrayList<>();


	public UpdateUserTags(String hwid, String applicationId, List<Tag> tags) {
		deviceRegistrationId.hwid = hwid;
		deviceRegistrationId.applicationId = applicationId;
		// Copies the entries into this request's own list, so later edits to the caller's list
		// don't reach it; a null list throws NullPointerException.
		this.tags.addAll(tags);
	}

	@Override
	public String toString() {
		return "UpdateUserTags{" + "deviceRegistrationId=" + deviceRegistrationId + ", tags=" + tags + '}';
	}
}
