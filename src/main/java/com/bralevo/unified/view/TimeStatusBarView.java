/*
 * Shows a status bar with up to three segments (clock, session timer, date), each made of a value
 * label, a key label and an icon. The constructor inflates the children and onFinishInflate looks
 * them up. Callers then style the bar through applyLobbyConfig and choose which segments appear
 * through setVisibility(RegulationType, boolean). The clock and timer values are drawn by their
 * own text views, and this class only forwards the offset, the timer state and the formats to
 * them.
 */
package com.bralevo.unified.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.model.RegulationType;
import com.bralevo.unified.utils.StyleHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeStatusBarView extends FrameLayout {
    /**
     * Keys of the three segment sub-styles inside the session panel config style, read in
     * applyLobbyConfig.
     */
    private static final String STYLE_TIME = "panel_segment:segment_clock";
    private static final String STYLE_TIMER = "panel_segment:segment_session_timer";
    private static final String STYLE_DATE = "panel_segment:segment_date";

    /**
     * Keys of the per-segment sub-styles for the value label, key label and icon, looked up inside
     * each segment style.
     */
    private static final String STYLE_KEY = "label:key";
    private static final String STYLE_VALUE = "label:value";
    private static final String STYLE_ICON = "imageview:icon";

    private TimeTextView timeTextView;
    private SessionTimeTextView timerTextView;
    private TextView dateTextView;
    private TextView timeKeyTextView;
    private TextView timerKeyTextView;
    private TextView dateKeyTextView;
    private ImageView timeIcon;
    private ImageView sessionTimerIcon;
    private ImageView dateIcon;
    /**
     * View given the whole session panel style, as opposed to this view itself, which gets the
     * header style.
     */
    private View timeStatusBarBackground;

    public TimeStatusBarView(Context context) {
        super(context);
        initialize(context);
    }

    public TimeStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TimeStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Attaches the inflated layout directly to this FrameLayout, so the child ids searched in
        // onFinishInflate are found under this view.
        LayoutInflater.from(context).inflate(R.layout.view_time_status_bar, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups must run before any public method below, because all of them use these
        // fields without null checks.
        timeTextView = findViewById(R.id.time_textview);
        timerTextView = findViewById(R.id.timer_textview);
        dateTextView = findViewById(R.id.date_textview);
        timeKeyTextView = findViewById(R.id.time_key_textview);
        timerKeyTextView = findViewById(R.id.session_timer_key_textview);
        dateKeyTextView = findViewById(R.id.date_key_textview);
        timeIcon = findViewById(R.id.time_icon);
        sessionTimerIcon = findViewById(R.id.session_timer_icon);
        dateIcon = findViewById(R.id.date_icon);
        timeStatusBarBackground = findViewById(R.id.time_status_bar_background);
    }

    /**
     * A null header style hides the whole bar and skips all styling. Otherwise the three segment
     * styles are read from the session panel config, and each label and icon gets its own
     * sub-style.
     */
    public void applyLobbyConfig(LobbyCommonStyles lobbyCommonConfig, Style headerStyle) {
        if (headerStyle == null) {
            this.setVisibility(GONE);
            return;
        }
        StyleHelper.applyViewStyle(this, headerStyle);
        Style configStyle = lobbyCommonConfig.getConfigStyle("session_panel:lobby_session_panel");
        Style timeBarStyle = configStyle.getContentStyle(STYLE_TIME);
        Style timerBarStyle = configStyle.getContentStyle(STYLE_TIMER);
        Style dateBarStyle = configStyle.getContentStyle(STYLE_DATE);
        StyleHelper.applyLabelStyle(timeTextView, timeBarStyle.getContentStyle(STYLE_VALUE));
        StyleHelper.applyLabelStyle(timerTextView, timerBarStyle.getContentStyle(STYLE_VALUE));
        StyleHelper.applyLabelStyle(dateTextView, dateBarStyle.getContentStyle(STYLE_VALUE));
        StyleHelper.applyLabelStyle(timeKeyTextView, timeBarStyle.getContentStyle(STYLE_KEY));
        StyleHelper.applyLabelStyle(timerKeyTextView, timerBarStyle.getContentStyle(STYLE_KEY));
        StyleHelper.applyLabelStyle(dateKeyTextView, dateBarStyle.getContentStyle(STYLE_KEY));
        StyleHelper.applyImageStyle(timeIcon, timeBarStyle.getContentStyle(STYLE_ICON));
        StyleHelper.applyImageStyle(sessionTimerIcon, timerBarStyle.getContentStyle(STYLE_ICON));
        StyleHelper.applyImageStyle(dateIcon, dateBarStyle.getContentStyle(STYLE_ICON));
        // The background child takes the panel-level style, while the bar itself was given the
        // header style above.
        StyleHelper.applyViewStyle(timeStatusBarBackground, configStyle);
    }

    public void setTimeOffset(long timeOffset){
        timeTextView.setTimeOffset(timeOffset);
    }

    /**
     * Only forwards to the session timer view, which keeps the running flag and start time itself.
     */
    public void setSessionTimerState(boolean running, long startTime) {
        timerTextView.setSessionTimerState(running, startTime);
    }

    /**
     * Overloads View.setVisibility. The date text is formatted once here from the current time in
     * the default locale, so it shows the date of this call. A logged-in user gets the logged-in
     * flag for each segment, otherwise the plain flag, e.g. logged in with isLoggedInTimeEnabled
     * true shows the clock even if isTimeEnabled is false.
     */
    public void setVisibility(RegulationType rt, boolean isUserLoggedIn) {
        dateTextView.setText(new SimpleDateFormat(rt.getDateFormat(), Locale.getDefault()).format(new Date()));
        showTime(isUserLoggedIn ? rt.isLoggedInTimeEnabled() : rt.isTimeEnabled(), rt.getTimeFormat());
        showTimer(isUserLoggedIn ? rt.isLoggedInTimerEnabled() : rt.isTimerEnabled(), rt.getTimerFormat());
        showDate(isUserLoggedIn ? rt.isLoggedInDateEnabled() : rt.isDateEnabled());
    }

    /**
     * The value, key label and icon share one flag, so a segment is always shown or hidden as a
     * unit. The format is passed even when the segment is hidden.
     */
    private void showTime(boolean visible, String format) {
        timeTextView.setVisibility(visible ? VISIBLE : GONE);
        timeTextView.setFormat(format);
        timeKeyTextView.setVisibility(visible ? VISIBLE : GONE);
        timeIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showTimer(boolean visible, String format) {
        timerTextView.setVisibility(visible ? VISIBLE : GONE);
        timerTextView.setFormat(format);
        timerKeyTextView.setVisibility(visible ? VISIBLE : GONE);
        sessionTimerIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showDate(boolean visible) {
        dateTextView.setVisibility(visible ? VISIBLE : GONE);
        dateKeyTextView.setVisibility(visible ? VISIBLE : GONE);
        dateIcon.setVisibility(visible ? VISIBLE : GONE);
    }
}
