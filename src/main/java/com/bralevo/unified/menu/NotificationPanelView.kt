/*
 * A notification panel that shows a text message by sliding in from the right by its own measured
 * width, driven by a shared Boolean subject. `subscribe` keeps a listener that slides the panel
 * out and hides it when the subject changes to true. `show` sets the text and listens for false to
 * slide it in, then disposes the stored open listener. Detaching disposes both listeners, and
 * reattaching restores the close listener.
 */
package com.bralevo.unified.menu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.menu.INotificationPanel
import com.bralevo.unified.utils.StyleHelper

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject

class NotificationPanelView : LinearLayout, INotificationPanel {
    override fun getView(): View {
            return this
        }

    /**
     * Read by `show` and `onAttachedToWindow`, so `subscribe` must run before `show` or the
     * lateinit access throws.
     */
    lateinit var behaviorSubject: Subject<Boolean>
    var imageView: ImageView? = null
    var textView: TextView? = null
    /**
     * The open listener created by `show`. It is disposed once opening starts, or on detach.
     */
    private var subscription: Disposable? = null
    private var closeSubscription: Disposable? = null

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun subscribe(behavior: Subject<Boolean>) {
        this.behaviorSubject = behavior
        closeSubscription?.dispose()
        // Because of `distinctUntilChanged`, repeated true values start no new close animation,
        // and false values do nothing on this listener.
        closeSubscription = behavior.distinctUntilChanged().subscribe { isOpen: Boolean ->
             measure(0, 0)
             var width = measuredWidth
             if (isOpen) {
                 animateClose(width)
             }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById<View>(R.id.right_menu_notification_label) as ImageView
        textView = findViewById<View>(R.id.right_menu_notification_text) as TextView

    }

    override fun show(text: String) {
        textView!!.text = text;
        this.behaviorSubject.distinctUntilChanged().subscribe {
            isOpen: Boolean -> if (!isOpen) {
                measure(0, 0)
                var width = measuredWidth
                animateOpen(width)
                subscription?.dispose()
            }
        }.also {
            subscription = it
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A panel that was never subscribed has a null listener and is skipped, so the lateinit
        // subject is not read.
        if (closeSubscription?.isDisposed == true) {
            subscribe(behaviorSubject)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription?.dispose()
        closeSubscription?.dispose()
    }

    private fun animateOpen(width: Int) {
        // Starting one full width to the right, then animating to 0, makes the panel slide in from
        // the edge.
        translationX = width.toFloat()
        visibility = View.VISIBLE
        // Replaces the close listener so the panel is not hidden when opening ends
        animate().translationX(0f).setListener(object : AnimatorListenerAdapter() {}).start()
    }

    fun animateClose(width: Int) {
        animate().translationX(width.toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        }).start()
    }

    companion object {
        fun newInstance(context: Context, root: ViewGroup): NotificationPanelView {
            // The context must be an Activity or the cast throws. With `attachToRoot` false, the
            // caller must add the view to `root` itself.
            val inflater = (context as Activity).layoutInflater
            return inflater.inflate(R.layout.notification_panel, root, false) as NotificationPanelView
        }
    }

    /**
     * A null style or a missing key passes null to `StyleHelper`. The background is set only when
     * `viewImageBg` is non-null.
     */
    fun applyStyle(style: Style?, iconId: String?, labelId: String, viewImageBg: String?) {
        StyleHelper.applyLabelStyle(textView, style?.content?.get(labelId))
        StyleHelper.applyImageStyle(imageView, style?.content?.get(iconId))
        viewImageBg?.also {
            StyleHelper.setBgImage(
                this,
                it
            )
        }
    }
}
