/*
 * A loading screen that plays a bundled raw video once and then reveals an indeterminate progress
 * view. The flags isPlaying, isFinished and hideRequested are shared by show, hide and the video's
 * completion listener. A hide that arrives while the video is still running is recorded and
 * carried out when the video completes. The view is inflated through newInstance and starts
 * playback from onFinishInflate. Most IGameLoadingScreenView setters do nothing here.
 */
package com.bralevo.unified.game.loadingscreen.ngm

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.VideoView

import com.bralevo.unified.R
import com.bralevo.unified.commons.game.IGameLoadingScreenView
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.view.ProgressView

class SkywindLoadingScreenView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), IGameLoadingScreenView {
    private val TAG = SkywindLoadingScreenView::class.java.simpleName

    private lateinit var videoView: VideoView
    private lateinit var progressView: ProgressView
    /**
     * Playback position saved in onPause; while it is 0, onResume does not seek or restart.
     */
    private var mCurrentPosition = 0
    private var isPlaying = false
    private var isFinished = false
    private var hideRequested = false
    /**
     * Remembers the animation flag from the latest hide call so a deferred hide replays it.
     */
    private var withAnimation = false


    override fun onFinishInflate() {
        super.onFinishInflate()
        videoView = findViewById<View>(R.id.videoView) as VideoView
        progressView = findViewById<View>(R.id.gameLoadingProgressView) as ProgressView

        progressView.visibility = View.GONE
        progressView.isIndeterminate = true

        // Puts the video surface above the window; hide turns this off again.
        videoView.setZOrderOnTop(true)
        Logger.d(TAG, "onFinishInflate")
        show()
    }

    override fun setGame(gameId: String?) {
    }

    override fun setProgress(progress: Int) {
    }

    override fun setIndeterminate(isIndeterminate: Boolean) {
    }

    override fun onResume() {
        Logger.d(TAG, "onResume")
        // For example, a pause at 4200 ms seeks back to 4200 and resumes, while a pause before any
        // progress leaves the video untouched.
        if (mCurrentPosition > 0) {
            videoView.seekTo(mCurrentPosition)
            videoView.start()
        }
    }

    override fun show() {
        Logger.d(TAG, "show")
        visibility = View.VISIBLE
        // Guards against restarting, so after completion a later show only makes the view visible
        // again.
        if (!isPlaying && !isFinished) {
            videoView.setVideoURI(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.skywind_animation))
            videoView.start()

            videoView.setOnCompletionListener {
                Logger.d(TAG, "onComplete")
                progressView.visibility = View.VISIBLE

                isPlaying = false
                isFinished = true
                // A hide requested while the video was playing is carried out now
                if (hideRequested) {
                    hide(withAnimation)
                }
            }
            // Set after start and listener registration so a second show during playback is
            // ignored.
            isPlaying = true
        }
    }

    override fun hide() {
        hide(false)
    }

    override fun hide(withAnimation: Boolean) {
        Logger.d(TAG, "hide withAnimation : $withAnimation")
        this.withAnimation = withAnimation
        // Hides only once the video has finished; otherwise sets hideRequested so the completion
        // listener calls hide again with the saved flag.
        if (!isPlaying && isFinished) {
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.interpolator = AccelerateInterpolator()
            fadeOut.startOffset = 0
            fadeOut.duration = 300
            animation = fadeOut
            if (withAnimation) {
                // The fade is attached to the view in every case but is started only when
                // animation was requested.
                fadeOut.start()
            }
            visibility = View.GONE
            videoView.visibility = View.GONE
            videoView.setZOrderOnTop(false)
        } else {
            hideRequested = true
        }
    }

    override fun onPause() {
        Logger.d(TAG, "onPause")
        // Stored before pausing so onResume can seek back to this point.
        mCurrentPosition = videoView.currentPosition
        videoView.pause()
    }

    override fun isVisible(): Boolean {
        return visibility == View.VISIBLE
    }

    override fun setProgressVisibility(isVisible: Boolean) {
        // Only toggles visibility; the progress view stays indeterminate as set during inflation.
        progressView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onConfigurationChangedPublic(newConfig: Configuration?) {
    }

    override fun setGameLicenseIcon(resId: Int) {
    }

    override fun setLicenseText(text: String?) {
    }

    override fun setGameName(charSequence: CharSequence?) {
    }

    override fun setScaleFactor(scale: Float) {
    }

    companion object {

        @JvmStatic
        fun newInstance(context: Context, container: ViewGroup): SkywindLoadingScreenView {
            return LayoutInflater.from(context).inflate(R.layout.loading_screen_layout_skywind, container, false) as SkywindLoadingScreenView
        }
    }
}
