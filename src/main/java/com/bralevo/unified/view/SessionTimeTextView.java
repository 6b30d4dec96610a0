/*
 * Shows the time elapsed since a session start as a clock string that ticks once per second on the
 * main looper while the user is logged in, and a fixed 00:00 otherwise. The tick loop starts on
 * attach or login and is removed on detach or logout. onSaveInstanceState and
 * onRestoreInstanceState carry the text, login flag and start time across view recreation.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class SessionTimeTextView extends TextView {
    private static final String LOGGED_OUT_STATE_TEXT = "00:00";
    // Should we use some other handler?
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Built from format in startUpdate, so setFormat takes effect at the next startUpdate.
     */
    private SimpleDateFormat dateFormat;
    // Value to initialize with on inflation.
    private String format = "HH:mm:ss";
    private boolean isUserLoggedIn = false;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis(). It stays -1 until a login
     * supplies a value.
     */
    private long sessionStartTime = -1;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop when logged out.
            if (!isUserLoggedIn) {
                SessionTimeTextView.this.setText(LOGGED_OUT_STATE_TEXT);
                return;
            }

            // start from today's midnight and add the elapsed session time
            Calendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, 0);
            gregorianCalendar.set(Calendar.MINUTE, 0);
            gregorianCalendar.set(Calendar.SECOND, 0);

            // Formatting midnight plus the duration with HH:mm:ss shows the duration as a clock.
            // For example, 3,725,000 ms elapsed displays 01:02:05.
            long duration = System.currentTimeMillis() - sessionStartTime;

            gregorianCalendar.setTimeInMillis(gregorianCalendar.getTimeInMillis() + duration);
            SessionTimeTextView.this.setText(dateFormat.format(gregorianCalendar.getTime()));
            // Reposts itself every second; the loop runs until removeCallbacks or a logged-out
            // tick stops it.
            SessionTimeTextView.this.handler.postDelayed(updateTask, TimeUnit.SECONDS.toMillis(1));
        }
    };

    public SessionTimeTextView(Context context) {
        super(context);
        setText(LOGGED_OUT_STATE_TEXT);
    }

    public SessionTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(LOGGED_OUT_STATE_TEXT);
    }

    public SessionTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText(LOGGED_OUT_STATE_TEXT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes ticking when attached. If logged out, the first tick just sets 00:00 and stops.
        startUpdate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState st = new SavedState(super.onSaveInstanceState());
        // Saving the displayed text lets it show at once after restore, before the next tick.
        st.text = this.getText().toString();
        st.isLoggedIn = this.isUserLoggedIn;
        st.sessionStartTime = this.sessionStartTime;
        return st;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restores state without starting the loop; ticking resumes through startUpdate, which
        // onAttachedToWindow calls.
        isUserLoggedIn = ss.isLoggedIn;
        sessionStartTime = ss.sessionStartTime;
        setText(ss.text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdate();
    }

    public void setSessionTimerState(boolean isUserLoggedIn, long sessionStartTime) {
        // Acts only when the login state changes. A second login call with a different start time
        // is ignored while already logged in.
        if (this.isUserLoggedIn != isUserLoggedIn) {
            this.isUserLoggedIn = isUserLoggedIn;
            if (isUserLoggedIn) {
                this.sessionStartTime = sessionStartTime;
                startUpdate();
            } else {
                stopUpdate();
                setText(LOGGED_OUT_STATE_TEXT);
            }
        }
    }

    public void startUpdate() {
        dateFormat = new SimpleDateFormat(format);
        // Removing first keeps a single tick loop when startUpdate runs repeatedly, for example on
        // attach and again on login.
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    public void stopUpdate() {
        handler.removeCallbacks(updateTask);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    private static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        long sessionStartTime = 0;
        boolean isLoggedIn = false;
        String text = "";

        public SavedState(Parcel in) {
            super(in);
            this.sessionStartTime = in.readLong();
            this.isLoggedIn = in.readInt() != 0;
            this.text = in.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match the Parcel constructor: long, boolean encoded as int,
            // then string.
            out.writeLong(sessionStartTime);
            out.writeInt(isLoggedIn ? 1 : 0);
            out.writeString(text);
        }
    }
}
