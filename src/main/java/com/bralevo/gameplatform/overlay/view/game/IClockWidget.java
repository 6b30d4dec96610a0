/*
 * Contract for a clock and session-timer widget: callers set its prefix, formats and time offset,
 * and switch the clock, the timer or the whole widget on and off. It also exposes the widget's
 * View and its top user-name label.
 */
package com.bralevo.gameplatform.overlay.view.game;

import android.view.View;
import android.widget.TextView;

public interface IClockWidget {

    void setPrefix(String prefix);
    void setTimerFormat(String format);
    void setTimeOffset(long timeMillis);
    void setDateFormat(String format);
    /**
     * Enabling the session timer and giving its end time happen in one call.
     */
    void setSessionTimerState(boolean enable, long endTime);
    void show();
    void hide();
    void showTimer(boolean show);
    void showClock(boolean show);
    View getView();
    void setVisibility(int visibility);
    int getVisibility();
    void showClockWidgetEnable(boolean show);
    TextView getTopUserName();
    boolean isClockWidgetEnable();
}
