/*
 * Routes an incoming deep link URI to the middle layer's deep link navigator, then closes itself.
 * When the feature flag is off or the intent carries no URI, it closes without navigating. If the
 * launch came from a local notification, the navigation callback also sends an analytics event
 * tagged with that notification's id.
 */
package com.bralevo.unified.deeplink;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.bralevo.middle.notifications.LocalNotificationPublisher;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.utils.Logger;

public class DeepLinkActivity extends AppCompatActivity
{
	private static final String TAG = DeepLinkActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The boolean resource switches deep linking off as a whole, so the intent is never read
		// in that case.
		if (!getResources().getBoolean(R.bool.isDeepLinkingEnabled))
		{
			finish();
		}
		else
		{
			setContentView(R.layout.deep_link_activity);
			Uri data = getIntent().getData();
			if (data == null)
			{
				finish();
			}
			else
			{
				String localNotificationId = getIntent().getStringExtra(LocalNotificationPublisher.Companion.getLOCAL_NOTIFICATION_ID());
				Logger.d(TAG, "localNotificationId: " + localNotificationId);
				Logger.d(TAG, data.toString());
				((LobbyApplication) getApplication()).getMiddleLayer().getDeepLinkNavigator().goTo(data, () -> {
					// The event is sent only for launches carrying a non-empty notification id,
					// and only if the middle layer and its analytics are both present when the
					// callback runs.
					if (!TextUtils.isEmpty(localNotificationId) && ((LobbyApplication) getApplication()).getMiddleLayer() != null && ((LobbyApplication) getApplication()).getMiddleLayer().getAnalytics() != null)
					{
						((LobbyApplication) getApplication()).getMiddleLayer().getAnalytics().sendEvent(Events.just("app_launched_by_local_event").withPlaceholder("{notificationId}", localNotificationId));
					}

					// The navigator's callback must return a value, and nothing uses it, so the
					// lambda returns null.
					return null;
				});
				// finish runs as soon as goTo returns and does not wait for the callback.
				finish();
			}
		}
	}
}
