/*
 * Screen for automatic game removal, with a switch that turns it on or off and a seek bar that
 * picks the removal period, all styled from the lobby style config. User actions go to the
 * presenter, and the presenter writes to game management and pushes state back through
 * setAutoRemovalState and setAutoRemovalStatus. The seek bar uses an offset range: progress 0
 * stands for the config's minimum period, so the view subtracts the minimum when it shows a value
 * and adds it back when it reports one. The restoringState flag brackets each programmatic
 * setChecked so that presenter-driven updates are not sent back to the presenter.
 */
package com.bralevo.unified.gamemanagement.auto;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.gamemanagement.BaseGameManagementFragmentWithSubHeader;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.StyleHelper;

import java.util.Map;
import java.util.TreeMap;

public class GameManagementAutoFragment extends BaseGameManagementFragmentWithSubHeader<GameManagementAutoContract.Presenter,
    GameManagementAutoContract.Navigator> implements GameManagementAutoContract.View
{
    private static final String LABEL_SWITCH_ID = "label:item_switch_label";
    private static final String LABEL_SEEK_ID = "label:item_seek_label";
    private static final String LABEL_DESCRIPTION_ID = "label:item_bottom_label";
    private static final String SWITCH_ID = "switch:use_auto_removing";
    private static final String LABEL_TITTLE_ID = "label:item_top_label";
    private static final String SEEK_VALUE = "label:seek_value";
    private static final String ICON_ID = "imageview:icon_switch";
    private static final String SEPARATOR = "separator:separator_";
    private static final String SEEK_BAR_ID = "seekbar:game_limit_seekbar";
    private String seekBarValuePattern;
    private SwitchCompat switchButton;
    private SeekBar seekBar;
    private TextView seekBarValue;
    private NestedScrollView rootView;
    /**
     * True only while this view sets the switch itself; the checked-change listener reads it to
     * skip calling the presenter.
     */
    private boolean restoringState;

    @Override
    protected String getConfigType()
    {
        return "screen_game_management_auto:game_management_automatically";
    }

    public GameManagementAutoFragment()
    {
    }

    public static GameManagementAutoFragment newInstance()
    {
        return new GameManagementAutoFragment.Builder().withBack().noSearch().build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragmant_game_management_auto, container, false);
        ((ViewGroup) parent.findViewById(R.id.container_fragment)).addView(view);
        rootView = view.findViewById(R.id.rootView);
        // Switch that turns auto-removal on and off
        switchButton = view.findViewById(R.id.switcher);
        // Seek bar choosing the auto-removal period and the label showing its value
        seekBar = view.findViewById(R.id.seek_bar);
        seekBarValue = view.findViewById(R.id.seek_value);
        // The seek bar and its label start disabled; the switch listener or setAutoRemovalStatus
        // enables them once the stored status is applied.
        seekBar.setEnabled(false);
        seekBarValue.setEnabled(false);
        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The style is looked up with the key returned by getConfigType, and each widget below
        // takes one content style from it by id.
        Style screenStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle(getConfigType());
        seekBarValuePattern = I18N.get("LOBBY_GAME_MANAGEMENT_AUTO_REMOVAL_SEEK_BAR_VALUE");
        Map<Integer, String> seekBarMap = new TreeMap<>();
        // set style for all widgets
        StyleHelper.applyLabelStyle((TextView) view.findViewById(R.id.settings_item_text),
            screenStyle.getContentStyle(LABEL_SWITCH_ID));
        StyleHelper.applyLabelStyle((TextView) view.findViewById(R.id.description_top),
            screenStyle.getContentStyle(LABEL_TITTLE_ID));
        StyleHelper.applyLabelStyle((TextView) view.findViewById(R.id.description_seek),
            screenStyle.getContentStyle(LABEL_SEEK_ID));
        StyleHelper.applyLabelStyle((TextView) view.findViewById(R.id.description_bottom),
            screenStyle.getContentStyle(LABEL_DESCRIPTION_ID));
        // Hides the installed_games label, which this screen leaves unused.
        TextView textView = findViewById(R.id.installed_games);
        textView.setVisibility(View.GONE);
        StyleHelper.applyLabelStyle(seekBarValue, screenStyle.getContentStyle(SEEK_VALUE));
        StyleHelper.applySwitchStyle(switchButton,
            screenStyle.getContentStyle(SWITCH_ID));
        StyleHelper.applyImageStyle((ImageView) view.findViewById(R.id.settings_item_icon),
            screenStyle.getContentStyle(ICON_ID));
        StyleHelper.applySeekBarStyle(seekBar, screenStyle.getContentStyle(SEEK_BAR_ID), seekBarMap);
        StyleHelper.applyViewStyle(view.findViewById(R.id.separator_1), screenStyle.getContentStyle(SEPARATOR));

        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_MENU_GAME_MANAGEMENT_AUTO"));
        storageGroup3.setVisibility(View.GONE);
        guideline3.setGuidelinePercent(0.5f);
        // The range is shifted so progress runs from 0 to max minus min; for example min 1 and max
        // 8 give progress 0..7, where progress 3 stands for 4.
        seekBar.setMax(getMiddle()
            .getRepository()
            .getAutoremovalConfig()
            .getMaxValue() - getMiddle()
            .getRepository()
            .getAutoremovalConfig()
            .getMinValue());

        // CompoundButton calls this on any change of checked state, including setChecked from the
        // presenter's state updates; those are marked by restoringState and do not reach
        // presenter.setAutoRemovalStatus.
        switchButton.setOnCheckedChangeListener((compoundButton, b) -> {
            // Programmatic changes skip the presenter but still fall through to update the enabled
            // state below.
            if (!restoringState)
                presenter.setAutoRemovalStatus(b);
            // Enabling follows the switch on every change, so turning the switch off also locks
            // the seek bar.
            seekBar.setEnabled(b);
            seekBarValue.setEnabled(b);
        });
        setDependFooterView(rootView);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only drags by the user are reported, because setProgress from
                // setAutoRemovalState arrives with fromUser false and would otherwise loop back
                // into the presenter. The minimum is added back, so progress 3 with min 1 is sent
                // as 4.
                if (fromUser)
                    presenter.setAutoRemovalValue(progress + getMiddle().getRepository()
                        .getAutoremovalConfig()
                        .getMinValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
    }

    @Override
    protected GameManagementAutoContract.Presenter createPresenter(Bundle savedInstanceState)
    {
        // The cast needs the hosting activity's application to be a LobbyApplication, and it needs
        // the fragment to be attached, or getActivity returns null.
        MiddleLayer middleLayer = ((LobbyApplication) getActivity()
            .getApplication()).getMiddleLayer();
        return new GameManagementAutoPresenter(this, navigator, middleLayer);
    }

    @Override
    protected Style getConfigStyle()
    {
        // Uses the same key as getConfigType, so both resolve to the same style.
        return getMiddle().getLobbyRepository()
            .getCommonStyles()
            .getConfigStyle("screen_game_management_auto:game_management_automatically");
    }

    @Override
    public void setAutoRemovalStatus(boolean autoRemovalStatus)
    {
        // The flag is set before setChecked and cleared after it, so the listener sees it only
        // during this call.
        restoringState = true;
        switchButton.setChecked(autoRemovalStatus);
        restoringState = false;
        // The enabled state is set here directly, because setChecked fires the listener only when
        // the checked state actually changes.
        seekBarValue.setEnabled(autoRemovalStatus);
        seekBar.setEnabled(autoRemovalStatus);
    }

    @Override
    public void setAutoRemovalState(boolean autoRemovalStatus, int autoRemovalValue, String representValue)
    {
        // Unlike setAutoRemovalStatus, this method changes enabled state only through the
        // listener, so it has no effect when the checked state stays the same.
        restoringState = true;
        switchButton.setChecked(autoRemovalStatus);
        restoringState = false;
        // Converts the period back to progress; for example period 4 with min 1 gives progress 3.
        seekBar.setProgress(autoRemovalValue - getMiddle().getRepository().getAutoremovalConfig().getMinValue());
        seekBarValue.setText(representValue);
    }

    /**
     * Creates the fragment for the header builder; newInstance configures it with a back button
     * and no search.
     */
    public static class Builder extends HeaderFragment.Builder<GameManagementAutoFragment>
    {
        public Builder()
        {
        }

        @Override
        protected GameManagementAutoFragment createFragment()
        {
            return new GameManagementAutoFragment();
        }
    }
}
