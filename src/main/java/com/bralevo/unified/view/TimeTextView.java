/*
 * Shows the current wall-clock time, shifted back by a settable offset, and redraws it once per
 * minute. A Runnable on a main-looper Handler sets the text and then reposts itself. Attaching to
 * a window starts the chain and detaching stops it. setFormat must be called before any text
 * appears, because the task skips setText while no format is set.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeTextView extends TextView {
    /**
     * Bound to the main looper, so updateTask and its setText run on the UI thread whichever
     * thread calls startUpdate.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Milliseconds subtracted from the device time before display. Zero means the device time is
     * shown unchanged.
     */
    private long timeOffset = 0;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            Date date = new Date();
            if (timeOffset != 0){
                date = new Date(date.getTime() - timeOffset);
            }
            if (format != null) { TimeTextView.this.setText(format.format(date)); }

            // Schedule the next refresh around the start of the next minute
            Calendar calendar = Calendar.getInstance();
            // The calendar is built from the shifted time, so the next refresh lines up with the
            // minute boundary of the displayed clock. For example, a shown time of 12:34:45.200
            // gives 60000 - 45000 - 200 = 14800 ms, which lands on 12:35:00.000.
            calendar.setTimeInMillis(date.getTime());
            long nextUpdate = TimeUnit.MINUTES.toMillis(1) - TimeUnit.SECONDS.toMillis(calendar.get(Calendar.SECOND)) - calendar.get(Calendar.MILLISECOND);
            handler.postDelayed(this, nextUpdate);
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startUpdate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdate();
    }

    /**
     * A non-null window token means the view is attached, so the task restarts at once to show the
     * new offset. When detached, onAttachedToWindow will start it later with this value.
     */
    public void setTimeOffset(long offset){
        this.timeOffset = offset;
        if (getWindowToken() != null) {
            startUpdate();
        }
    }

    public void startUpdate() {
        // Removing before posting keeps at most one pending task, so repeated calls do not create
        // parallel refresh chains.
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    public void stopUpdate() {
        handler.removeCallbacks(updateTask);
    }

    private DateFormat format;

    /**
     * Parsed with the default locale. It takes effect on the next refresh, not immediately.
     */
    public void setFormat(String format) {
        this.format = new SimpleDateFormat(format);
    }
}
