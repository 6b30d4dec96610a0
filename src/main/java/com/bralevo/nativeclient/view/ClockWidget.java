/*
 * Shows a wall-clock time, an optional prefix label and a session timer inside a horizontal layout
 * inflated from a layout resource. A shared single-thread scheduler fires once per second, and
 * each tick is posted to the UI thread, where the current time, shifted back by a configurable
 * offset, is formatted into the clock label. show(), hide(), setPrefix(), showClock(), showTimer()
 * and the session timer setters do nothing unless showClockWidgetEnable(true) was called first, so
 * that flag must be set before any of them.
 */
package com.bralevo.nativeclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.gameplatform.overlay.view.game.IClockWidget;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.SessionTimeTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClockWidget extends LinearLayout implements IClockWidget {

    private static final String TAG = ClockWidget.class.getSimpleName();
    /**
     * Static, so one scheduler thread serves every ClockWidget instance; it only fires ticks,
     * since the view work is posted back to the UI thread.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private SimpleDateFormat dateFormat;
    private TextView clock;
    private TextView userNameGameMenu;
    private ScheduledFuture<?> updateFuture;
    /**
     * Runs on the scheduler thread and hands each tick to the view's message queue via post(),
     * because the TextView may only be changed on the UI thread. It is nulled on detach so
     * startUpdate() can recognise a detached widget.
     */
    private Runnable command = () -> post(this::updateTime);
    /**
     * Milliseconds subtracted from the device time before display; zero means the raw device time
     * is shown.
     */
    private long timeOffset;
    private boolean showClockEnable;
    private SessionTimeTextView timer;
    private ImageView clockIcon;
    private ImageView timerIcon;

    public ClockWidget(Context context) {
        this(context,null,0);
    }

    public ClockWidget(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClockWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor because all later methods read the views looked up here; the
     * formatter uses DEFAULT_FORMAT until setDateFormat() replaces it.
     */
    private void init() {
        inflate(getContext(), R.layout.widget_clock, this);
        dateFormat = new SimpleDateFormat(DEFAULT_FORMAT);
        timeOffset = 0;
        userNameGameMenu = findViewById(R.id.userNameGameMenu);
        clock = (TextView)findViewById(R.id.text_clock);
        clockIcon = findViewById(R.id.clockImageLeft);
        timer = findViewById(R.id.timer_textview);
        timerIcon = findViewById(R.id.session_timer_icon);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the repeating tick and drops the command, so no further updates are posted to a
        // view that has left the window.
        stopUpdate();
        command = null;
        super.onDetachedFromWindow();
    }

    public void show() {
        startUpdate();
    }

    public void hide() {
        stopUpdate();
    }

    private void updateTime() {
        if (showClockEnable) {
            Date date = new Date();
            // Example: with an offset of 3600000 ms and a device time of 12:00:00, the label shows
            // 11:00:00; a negative offset moves the shown time forward.
            if (timeOffset != 0) {
                date = new Date(date.getTime() - timeOffset);
            }
            clock.setText(dateFormat.format(date));
        }
    }

    private void startUpdate() {
        if (showClockEnable) {
            if (command == null) {
                Logger.w(TAG, "startUpdate() called after detach, ignoring");
            } else if (updateFuture == null || updateFuture.isCancelled() || updateFuture.isDone()) {
                updateFuture = executor.scheduleAtFixedRate(command, 0, 1, TimeUnit.SECONDS);
            }
        }
    }

    private void stopUpdate() {
        if (showClockEnable) {
            if (updateFuture != null) {
                // Stops future ticks; the future is kept, so startUpdate() sees it as cancelled
                // and schedules a fresh one.
                updateFuture.cancel(true);
            }
        }
    }

    /**
     * Takes effect on the next tick; an invalid pattern makes SimpleDateFormat throw
     * IllegalArgumentException here.
     */
    public void setDateFormat(String format) {
        dateFormat = new SimpleDateFormat(format);
    }

    public void setPrefix(String prefix) {
        if (showClockEnable) {
            ((TextView) findViewById(R.id.timeLabel)).setText(prefix);
            findViewById(R.id.timeLabel).setVisibility(VISIBLE);
            findViewById(R.id.clockImage).setVisibility(VISIBLE);
        }
    }

    /**
     * Refreshes the label at once rather than waiting up to a second for the next tick; that
     * refresh is skipped while the clock is disabled, but the offset is still stored.
     */
    public void setTimeOffset(long offset) {
        timeOffset = offset;
        updateTime();
    }
    @Override
    public View getView() {
        return this;
    }

    @Override
    public TextView getTopUserName() {
        return userNameGameMenu;
    }

    public void showClockWidgetEnable(boolean showClockEnable){
        this.showClockEnable = showClockEnable;
    }

    public boolean isClockWidgetEnable(){
        return showClockEnable;
    }

    /**
     * A null style hides the whole widget. Otherwise both the clock and the session timer segments
     * are dereferenced directly, so the style is expected to contain them; the widget's own view
     * style is applied last.
     */
    public void applyStyle(Style style){
        if (style == null){
            setVisibility(GONE);
            return;
        }
        Style clockStyle = style.getContentStyle("panel_segment:segment_clock");
        Style timerStyle = style.getContentStyle("panel_segment:segment_session_timer");
        StyleHelper.applyImageStyle(clockIcon, clockStyle.getContentStyle("imageview:icon"));
        StyleHelper.applyLabelStyle(clock, clockStyle.getContentStyle("label:value"));
        StyleHelper.applyImageStyle(timerIcon, timerStyle.getContentStyle("imageview:icon"));
        StyleHelper.applyLabelStyle(timer, timerStyle.getContentStyle("label:value"));
        StyleHelper.applyViewStyle(this,style);
    }

    /**
     * Toggles the timer text and its icon together so that neither is left visible alone.
     */
    public void showTimer (boolean show){
        if(showClockEnable) {
            timer.setVisibility(show ? VISIBLE : GONE);
            timerIcon.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showClock(boolean show){

        if (showClockEnable) {
            clock.setVisibility(show ? VISIBLE : GONE);
            clockIcon.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void setSessionTimerState(boolean enable, long time) {
        if (showClockEnable) {
            timer.setSessionTimerState(enable, time);
        }
    }

    public void setTimerFormat (String format){
        if (showClockEnable) {
            timer.setFormat(format);
        }
    }
}
