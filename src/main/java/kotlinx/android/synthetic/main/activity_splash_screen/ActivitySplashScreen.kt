/*
 * Extension properties that search the activity's views by id on every read, with no caching. Each
 * result is cast to the declared type. If an id is missing from the current layout, the non-null
 * property type makes the read throw. A view of another class gives a ClassCastException.
 */
package kotlinx.android.synthetic.main.activity_splash_screen

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import com.bralevo.unified.R
import com.bralevo.unified.view.LoadingView

/**
 * The views of R.layout.activity_splash_screen, looked up by id on the activity that shows it.
 */
val Activity.root: FrameLayout get() = findViewById(R.id.root)

val Activity.splash_content: LinearLayout get() = findViewById(R.id.splash_content)

/**
 * Each message group below pairs a container with its label and, for some groups, an action
 * button.
 */
val Activity.deniedServicesFrame: LinearLayout get() = findViewById(R.id.deniedServicesFrame)

val Activity.deniedServicesLabel: TextView get() = findViewById(R.id.deniedServicesLabel)

val Activity.enableServices: Button get() = findViewById(R.id.enableServices)

val Activity.retryFrame: LinearLayout get() = findViewById(R.id.retryFrame)

val Activity.errorLabel: TextView get() = findViewById(R.id.errorLabel)

val Activity.retry: Button get() = findViewById(R.id.retry)

val Activity.blockedCountryFrame: LinearLayout get() = findViewById(R.id.blockedCountryFrame)

val Activity.blockedCountryLabel: TextView get() = findViewById(R.id.blockedCountryLabel)

val Activity.goToSettingsFrame: LinearLayout get() = findViewById(R.id.goToSettingsFrame)

val Activity.goToSettingsLabel: TextView get() = findViewById(R.id.goToSettingsLabel)

val Activity.goToSettings: Button get() = findViewById(R.id.goToSettings)

/**
 * Typed as the app's LoadingView, so the layout must use that class at this id.
 */
val Activity.loadingFrame: LoadingView get() = findViewById(R.id.loadingFrame)

val Activity.fl_video_container: FrameLayout get() = findViewById(R.id.fl_video_container)

val Activity.video_player: VideoView get() = findViewById(R.id.video_player)
