/*
 * A base fragment for game management screens. It inflates a shared layout with a storage panel,
 * and subclasses add their own content into container_fragment after calling super.onCreateView.
 * setSizes writes the formatted byte counts and stores each bar segment as a fraction of the
 * total. applyBarProgress turns those fractions into LinearLayout weights, with a free segment
 * taking the rest. animateProgress runs a ValueAnimator from 0 to 1 that scales the stored
 * fractions on each frame. The animator is cancelled in onDestroyView, before the views go away.
 */
package com.bralevo.unified.gamemanagement;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.constraint.Guideline;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.StyleHelper;

/**
 * Game management screen with the header, the sub-header and the storage panel: a bar and a legend
 * of the device storage taken by other apps, by the downloaded games, by the games selected for
 * removal, and free. Subclasses add their content into container_fragment.
 */
public abstract class BaseGameManagementFragmentWithSubHeader<P extends HeaderContract.Presenter, N extends HeaderContract.Navigator>
        extends HeaderFragment<P, N> {

    /**
     * Time for the storage bar to fill from empty to the current sizes.
     */
    private static final long PROGRESS_ANIMATION_DURATION_MS = 500L;
    /**
     * The key of the storage panel's style inside the style that getConfigStyle returns.
     */
    private static final String STYLE_STORAGE_PANEL = "view:storage_panel";

    /**
     * Legend entry of the games selected for removal; screens without selection hide it.
     */
    protected Group storageGroup3;
    /**
     * Start of the free space entry of the legend.
     */
    protected Guideline guideline3;

    private View storagePanel;
    private TextView storageTitle;
    private View otherAppsBar;
    private View gamesBar;
    private View selectedBar;
    private View freeBar;
    private TextView otherAppsValue;
    private TextView gamesValue;
    private TextView selectedValue;
    private TextView freeValue;
    /**
     * At most one animator is kept. It is null before the first animation and after onDestroyView.
     */
    private ValueAnimator progressAnimator;

    /**
     * Fractions of the total space, each in the range 0 to 1 (see part). They are stored so every
     * animation frame can scale them again.
     */
    private float otherAppsPart;
    private float gamesPart;
    private float selectedPart;

    /**
     * Style of the whole screen; its "view:storage_panel" entry styles the storage panel.
     */
    protected abstract Style getConfigStyle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_management_with_sub_header, container, false);
        storagePanel = view.findViewById(R.id.storage_panel);
        storageTitle = (TextView) view.findViewById(R.id.storage_title);
        otherAppsBar = view.findViewById(R.id.storage_bar_other_apps);
        gamesBar = view.findViewById(R.id.storage_bar_games);
        selectedBar = view.findViewById(R.id.storage_bar_selected);
        freeBar = view.findViewById(R.id.storage_bar_free);
        otherAppsValue = (TextView) view.findViewById(R.id.storage_value_1);
        gamesValue = (TextView) view.findViewById(R.id.storage_value_2);
        selectedValue = (TextView) view.findViewById(R.id.storage_value_3);
        freeValue = (TextView) view.findViewById(R.id.storage_value_4);
        storageGroup3 = (Group) view.findViewById(R.id.storage_group_3);
        guideline3 = (Guideline) view.findViewById(R.id.guideline_3);

        ((TextView) view.findViewById(R.id.storage_label_1)).setText(I18N.get("LOBBY_GAME_MANAGEMENT_STORAGE_OTHER_APPS"));
        ((TextView) view.findViewById(R.id.storage_label_2)).setText(I18N.get("LOBBY_GAME_MANAGEMENT_STORAGE_GAMES"));
        ((TextView) view.findViewById(R.id.storage_label_3)).setText(I18N.get("LOBBY_GAME_MANAGEMENT_STORAGE_SELECTED"));
        ((TextView) view.findViewById(R.id.storage_label_4)).setText(I18N.get("LOBBY_GAME_MANAGEMENT_STORAGE_FREE"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass may return null, in which case the panel keeps its layout defaults.
        Style configStyle = getConfigStyle();
        if (configStyle != null) {
            StyleHelper.applyViewStyle(storagePanel, configStyle.getContentStyle(STYLE_STORAGE_PANEL));
        }
    }

    @Override
    public void onDestroyView() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
        super.onDestroyView();
    }

    /**
     * All values are bytes. The downloaded games are split into those kept and those selected for
     * removal; the bar shows other apps, kept games, selected games and the rest as free.
     */
    public void setSizes(long totalSpace, long usedByOtherApps, long allDownloadedGames, long keptGames,
                         long selectedGames, long freeSpace) {
        // The localized title holds "{0}", which is replaced by the formatted total size.
        storageTitle.setText(I18N.get("LOBBY_GAME_MANAGEMENT_STORAGE_TOTAL").replace("{0}", formatSize(totalSpace)));
        otherAppsValue.setText(formatSize(usedByOtherApps));
        // The text shows all downloaded games, while the bar's games segment uses only the kept
        // games; the selected ones get their own segment.
        gamesValue.setText(formatSize(allDownloadedGames));
        selectedValue.setText(formatSize(selectedGames));
        freeValue.setText(formatSize(freeSpace));

        otherAppsPart = part(usedByOtherApps, totalSpace);
        gamesPart = part(keptGames, totalSpace);
        selectedPart = part(selectedGames, totalSpace);
        // While an animation runs, the bar is not jumped to full. The later frames read the new
        // fractions, so the animation still ends at the new sizes.
        if (progressAnimator == null || !progressAnimator.isRunning()) {
            applyBarProgress(1f);
        }
    }

    /**
     * Fills the storage bar from empty to the last sizes given.
     */
    public void animateProgress() {
        // The previous animator is cancelled, so two animators never write the weights at the same
        // time.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(PROGRESS_ANIMATION_DURATION_MS);
        // Each frame passes the animated value, from 0 to 1, as the fraction to fill.
        progressAnimator.addUpdateListener(animation -> applyBarProgress((float) animation.getAnimatedValue()));
        progressAnimator.start();
    }

    /**
     * The scroll view of the screen's content; the footer hides and shows as it scrolls.
     */
    protected void setDependFooterView(NestedScrollView scrollView) {
        // If the footer layout is not found, nothing is linked and the footer does not react to
        // scrolling.
        FooterCoordinatorLayout footerCoordinatorLayout = findViewById(R.id.footer_coordinator_layout);
        if (footerCoordinatorLayout != null) {
            footerCoordinatorLayout.setDependantChildView(scrollView);
            footerCoordinatorLayout.setDependency((AppBarLayout) findViewById(R.id.main_appbar));
        }
    }

    @Override
    protected ViewGroup.LayoutParams getDependencyLayoutParams() {
        View content = findViewById(R.id.game_management_content);
        // Returns null when the content view is not present in the layout.
        return content != null ? content.getLayoutParams() : null;
    }

    private void applyBarProgress(float fraction) {
        // Example: with a total of 100 GB, other apps at 40, kept games at 20 and selected games
        // at 10, the fractions are 0.4, 0.2 and 0.1. At a fraction of 0.5 the weights are 0.2, 0.1
        // and 0.05, and free is 0.65. At a fraction of 1, free is 0.3.
        float otherApps = otherAppsPart * fraction;
        float games = gamesPart * fraction;
        float selected = selectedPart * fraction;
        setWeight(otherAppsBar, otherApps);
        setWeight(gamesBar, games);
        setWeight(selectedBar, selected);
        // Free is clamped at 0 when the three fractions add up to more than 1, because each
        // fraction is capped only on its own.
        setWeight(freeBar, Math.max(0f, 1f - otherApps - games - selected));
    }

    private static void setWeight(View bar, float weight) {
        // Each bar must be a child of a LinearLayout. Setting the params again makes the layout
        // pick up the new weight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
        params.weight = weight;
        bar.setLayoutParams(params);
    }

    private static float part(long value, long total) {
        // A zero or negative total, or a zero or negative value, gives 0 and avoids dividing by
        // zero. The result is capped at 1. For example, 30 of 120 gives 0.25, and 150 of 120 gives
        // 1.
        return total > 0 && value > 0 ? Math.min(1f, (float) value / total) : 0f;
    }

    private String formatSize(long bytes) {
        // Negative byte counts are shown as 0. formatShortFileSize picks the unit and the format
        // from the context's locale.
        return Formatter.formatShortFileSize(getContext(), Math.max(0L, bytes));
    }
}
