/*
 * Builds a panel, inflated without attaching it to the parent, that shows the local time as hours
 * and minutes, a running login duration, and a regulation icon that can open a page through the
 * lobby. setLoginTimerOffset() seeds the elapsed login time and starts a once-per-second task on a
 * shared scheduler. Each tick adds one second to the offset, formats both strings and posts them
 * to the UI thread. The panel becomes visible only once show() has been called and a positive
 * offset is set, in either order, and hide() or stopUpdateTime() resets both conditions.
 */
package com.bralevo.nativeclient.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.gameplatform.overlay.view.game.ILoginTimerPanel;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.utils.StyleHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoginTimerPanelView implements ILoginTimerPanel {

    private static final String OPEN_DK_REGULATION_URL = "OpenDkRegulationUrl";
    private static final String SHORT_TIME_FORMAT = "HH:mm";
    /**
     * Shared by all instances, so a single background thread runs every panel's ticks.
     */
    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private TextView tvClockTime;
    private TextView tvLoginTimer;
    private ImageView ivDga;
    private ImageView ivLoginTimer;
    private ImageView ivClockTime;
    private LinearLayout llLoginTimerPanel;
    /**
     * Elapsed login time in milliseconds, where -1 marks the timer as stopped. It is written from
     * the caller's side and incremented on the scheduler thread, so changes happen under the
     * instance lock.
     */
    private volatile long loginTimerOffset = -1;
    private SimpleDateFormat shortDateFormat;
    private ScheduledFuture<?> timeTaskManager;
    /**
     * Set by show() and cleared by stopUpdateTime(); it lets setLoginTimerOffset() reveal the
     * panel only after the caller has asked for it.
     */
    private volatile boolean canShowPanel;
    private TimerTask timerTask;
    private View separator1;
    private View separator2;
    private Lobby lobby;

    public LoginTimerPanelView(ViewGroup parent, Lobby lobby) {
        init(parent);
        this.lobby = lobby;
    }

    /**
     * Holds the panel weakly so the scheduler queue does not keep a discarded panel alive; once
     * the reference is cleared or collected, each tick does nothing.
     */
    private static class TimerTask implements Runnable {
        private WeakReference<LoginTimerPanelView> regulationTopPanelViewWeakReference;

        private TimerTask(LoginTimerPanelView loginTimerPanelView) {
            this.regulationTopPanelViewWeakReference = new WeakReference<>(loginTimerPanelView);
        }

        @Override
        public void run() {
            LoginTimerPanelView view = regulationTopPanelViewWeakReference.get();
            if (view != null) {
                view.updateTime();
            }
        }
    }

    private void init(ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller has to add getView() to a parent itself.
        llLoginTimerPanel = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.login_timer_panel, parent, false);
        tvClockTime = (TextView) llLoginTimerPanel.findViewById(R.id.tv_clock_time);
        tvLoginTimer = (TextView) llLoginTimerPanel.findViewById(R.id.tv_login_timer);
        ivClockTime = (ImageView) llLoginTimerPanel.findViewById(R.id.iv_clock_time);
        ivLoginTimer = (ImageView) llLoginTimerPanel.findViewById(R.id.iv_login_timer);
        separator1 = llLoginTimerPanel.findViewById(R.id.separator_1);
        separator2 = llLoginTimerPanel.findViewById(R.id.separator_2);
        ivDga = (ImageView) llLoginTimerPanel.findViewById(R.id.iv_dga);
    }

    @Override
    public void show() {
        canShowPanel = true;
        // Without a positive offset the panel stays hidden; setLoginTimerOffset() shows it later
        // because canShowPanel is now true.
        if (loginTimerOffset > 0) {
            llLoginTimerPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLoginTimerOffset(long offset) {
        synchronized (this) {
            loginTimerOffset = offset;
        }
        // A zero or negative offset only stores the value: the panel is not shown and no ticks
        // start.
        if (offset > 0) {
            if (canShowPanel) {
                llLoginTimerPanel.setVisibility(View.VISIBLE);
            }
            startUpdateTime();
        }
    }

    private void startUpdateTime() {
        // Creates the formatter before the first updateTime() call, which reads it, so
        // updateTime() must not run before this method.
        shortDateFormat = new SimpleDateFormat(SHORT_TIME_FORMAT);
        updateTime();
        // Reuses a running task, so a repeated offset only resets the value; the first scheduled
        // tick comes after one second because the refresh just above already covered the present
        // second.
        if (timeTaskManager == null || timeTaskManager.isCancelled() || timeTaskManager.isDone()) {
            timerTask = new TimerTask(this);
            timeTaskManager = executor.scheduleAtFixedRate(timerTask, 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    public void hide() {
        llLoginTimerPanel.setVisibility(View.GONE);
        stopUpdateTime();
    }

    @Override
    public void stopUpdateTime() {
        canShowPanel = false;
        synchronized (this) {
            loginTimerOffset = -1;
        }
        // Clearing the weak reference turns any tick that still runs after the cancel into a
        // no-op.
        if (timerTask != null) {
            timerTask.regulationTopPanelViewWeakReference.clear();
        }
        if (timeTaskManager != null) {
            timeTaskManager.cancel(true);
        }
    }

    private void updateTime() {
        final String localTime = shortDateFormat.format(Calendar.getInstance().getTime());
        final String loginOffset;
        synchronized (this) {
            // Each tick adds exactly one second instead of measuring real elapsed time, so the
            // shown duration follows the tick count; a stopped timer at -1 is not advanced.
            if (loginTimerOffset != -1) {
                loginTimerOffset += TimeUnit.SECONDS.toMillis(1);
            }
            // Formatted inside the lock so the string matches the value just incremented.
            loginOffset = getFormattedLoginOffset();
        }
        // The tick runs on the scheduler thread, so the text is set through the view's message
        // queue on the UI thread.
        tvClockTime.post(new Runnable() {
            @Override
            public void run() {
                tvClockTime.setText(localTime);
                tvLoginTimer.setText(loginOffset);
            }
        });
    }

    @Override
    public void setEnabled(boolean isGamePlayStarted) {
        // The enabled flag also gates the regulation icon click in applyStyle(), which acts only
        // once gameplay has started.
        llLoginTimerPanel.setEnabled(isGamePlayStarted);
    }

    private String getFormattedLoginOffset() {
        // Example: 3723000 ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds, shown
        // as 01:02:03; hours do not wrap, so 90000000 ms shows as 25:00:00.
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(loginTimerOffset),
                TimeUnit.MILLISECONDS.toMinutes(loginTimerOffset) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(loginTimerOffset) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    public void applyStyle(final Style style) {
        // A null style leaves the default look and installs no click listener. The clock, login
        // timer and regulation segments are read directly, so the style is expected to contain all
        // three.
        if (style != null) {
            StyleHelper.applyBackground(llLoginTimerPanel, style.getProperties());
            StyleHelper.applyImageStyle(ivClockTime, style.getContentStyle("panel_segment:segment_clock").getContent().get("imageview:icon"));
            StyleHelper.applyImageStyle(ivLoginTimer,style.getContentStyle("panel_segment:segment_login_timer").getContent().get("imageview:icon"));
            StyleHelper.applyImageStyle(ivDga,style.getContentStyle("panel_segment:segment_regulation_dga").getContent().get("imageview:icon"));

            ivDga.setOnClickListener(view -> {
                // The segment is looked up again at click time and null-checked, and only the
                // action equal to OPEN_DK_REGULATION_URL opens the regulation page; any other
                // action is ignored.
                Style regulationDga = style.getContentStyle("panel_segment:segment_regulation_dga");
                if (llLoginTimerPanel.isEnabled() && regulationDga != null
                        && regulationDga.getProperties() != null) {
                    String action = regulationDga.getProperties().getAction();

                    if (OPEN_DK_REGULATION_URL.equals(action)) {
                        lobby.openImsPage(llLoginTimerPanel.getContext(), "", UrlType.DK_REGULATION_DGA.id());
                    }
                }
            });

            StyleHelper.applyLabelStyle(tvClockTime, style.getContentStyle("panel_segment:segment_clock").getContent().get("label:value"));
            StyleHelper.applyLabelStyle(tvLoginTimer, style.getContentStyle("panel_segment:segment_login_timer").getContent().get("label:value"));
            // Both separators take their look from the same style entry.
            StyleHelper.applyViewStyle(separator1,style.getContentStyle("separator:separator_"));
            StyleHelper.applyViewStyle(separator2,style.getContentStyle("separator:separator_"));
        }
    }

    @Override
    public View getView() {
        return llLoginTimerPanel;
    }
}
