/*
 * Shows four session figures, each beside an icon: a loss-limit difference, a time value, total
 * bets and total wins. Amounts arrive as whole cents and become two-decimal strings prefixed by
 * the currency symbol, while time arrives as seconds and is shown as hh:mm:ss. Construction
 * inflates the layout, caches the eight child views and writes zero defaults for loss and time, so
 * the update methods can be called straight away. applyStyle either hides the whole panel or
 * pushes per-segment styles onto each icon and label.
 */
package com.bralevo.gameplatform.overlay.view.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.utils.StyleHelper;

/**
 * String.format is called without a Locale, so the decimal separator follows the device's default
 * locale; the lint warning about that is suppressed here.
 */
@SuppressLint("DefaultLocale")
public class GameRegulationsPanel extends LinearLayout implements IGameRegulationsPanel {

    private TextView timeTv;
    private TextView betsTv;
    private TextView winsTv;
    private TextView lossTv;
    private ImageView lossIc;
    private ImageView timeIc;
    private ImageView betsIc;
    private ImageView winsIc;

    /**
     * Read each time an amount is formatted, so the zero defaults written during construction
     * always use "$".
     */
    private String currency = "$";

    /**
     * Only this constructor inflates; the other two delegate here, passing null attributes and -1
     * as the default style.
     */
    public GameRegulationsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView();
    }

    public GameRegulationsPanel(Context context) {
        this(context, null);
    }

    public GameRegulationsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The findViewById lookups must follow the inflate call or they find nothing. Bets and wins
     * get no defaults here, so they keep the layout's text until updateBets or updateWins runs.
     */
    private void inflateView() {
        inflate(getContext(), R.layout.game_top_panel, this);
        lossTv = (TextView) findViewById(R.id.game_top_panel_loss_limit);
        timeTv = (TextView) findViewById(R.id.game_top_panel_time_limit);
        betsTv = (TextView) findViewById(R.id.gamTopPanelBets);
        winsTv = (TextView) findViewById(R.id.gamTopPanelWins);

        lossIc = (ImageView) findViewById(R.id.session_balance_icon);
        timeIc = (ImageView) findViewById(R.id.time_limit_icon);
        betsIc = (ImageView) findViewById(R.id.bets_icon);
        winsIc = (ImageView) findViewById(R.id.wins_icon);

        // default values
        updateLimitDifference(0L);
        updateTimeLimit(0L);
    }

    @Override
    public void setCurrency(String currency) {
        // Texts already on screen keep the old symbol until their next update.
        this.currency = currency;
    }

    @Override
    public void updateLimitDifference(long dxLossInCents) {
        // Converts cents to units with two decimals, e.g. 12345 becomes "123.45" and -50 becomes
        // "-0.50", then hands off to the String overload, which adds the currency.
        updateLimitDifference(String.format("%.2f", (double) dxLossInCents/100));
    }

    @Override
    public void updateBets(long betsInCents) {
        // Same cents conversion done inline, e.g. 999 with currency "$" shows "$9.99".
        betsTv.setText(String.format("%s%.2f", currency, (double) betsInCents/100 ));
    }

    @Override
    public void updateWins(long winsInCents) {
        winsTv.setText(String.format("%s%.2f", currency, (double) winsInCents/100 ));
    }

    @Override
    public void updateLimitDifference(String dxLossInCents) {
        // Despite its name, the argument is shown verbatim after the currency, so it must already
        // be a formatted amount in units, not a raw cent count.
        lossTv.setText(String.format("%s%s", currency, dxLossInCents));
    }

    @Override
    public void updateTimeLimit(long sec) {
        timeTv.setText(formatSecondsToDate(sec));
    }

    @Override
    public String formatSecondsToDate(long seconds) {
        // Splits whole seconds into parts: 3725 gives hh=1, mm=(3725-3600)/60=2 and
        // ss=3725-3600-120=5, so "01:02:05". Hours are not capped at 24 and widen past two digits,
        // e.g. 360000 gives "100:00:00".
        long hh = seconds / 3600;
        long mm = (seconds - hh * 60 * 60) / 60;
        long ss = (seconds - hh * 60 * 60 - mm * 60 );
        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A null style hides the panel. Otherwise each segment style is looked up by key: the balance
     * segment styles the loss views and the session-limit segment styles the time views. The
     * panel's own view style is applied last.
     */
    public void applyStyle(Style style) {
        if (style == null) {
            setVisibility(GONE);
        } else {
            Style sessionBalanceStyle = style.getContentStyle("panel_segment:segment_balance");
            Style sessionLimitStyle = style.getContentStyle("panel_segment:segment_session_limit");

            Style betsStyle = style.getContentStyle("panel_segment:segment_total_bets");
            Style winsStyle = style.getContentStyle("panel_segment:segment_total_win");

            StyleHelper.applyImageStyle(lossIc,sessionBalanceStyle.getContentStyle("imageview:icon"));
            StyleHelper.applyLabelStyle(lossTv,sessionBalanceStyle.getContentStyle("label:value"));

            StyleHelper.applyImageStyle(timeIc,sessionLimitStyle.getContentStyle("imageview:icon"));
            StyleHelper.applyLabelStyle(timeTv,sessionLimitStyle.getContentStyle("label:value"));

            StyleHelper.applyImageStyle(betsIc,betsStyle.getContentStyle("imageview:icon"));
            StyleHelper.applyLabelStyle(betsTv,betsStyle.getContentStyle("label:value"));

            StyleHelper.applyImageStyle(winsIc,winsStyle.getContentStyle("imageview:icon"));
            StyleHelper.applyLabelStyle(winsTv,winsStyle.getContentStyle("label:value"));

            StyleHelper.applyViewStyle(this, style);
        }
    }
}
