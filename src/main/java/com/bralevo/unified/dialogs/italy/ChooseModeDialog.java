/*
 * Shows a dialog that lets the player pick real-money or bonus play and reports the pick as
 * ModeChooseEvent values. The static show call copies two balance flags from the model into the
 * fragment arguments, shows the fragment and hands back the subject that onClick later feeds. When
 * the view is created, labels are localized and a configured style is applied only if it differs
 * from the shared style. The free-spin and game-bonus icons are then shown or hidden from the
 * flags, and a click on any of the three buttons emits one event and then dismisses the dialog.
 */
package com.bralevo.unified.dialogs.italy;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.dialogs.italy.ModeChooseEvent;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.BaseDialogFragment;
import com.bralevo.unified.utils.StyleHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ChooseModeDialog extends BaseDialogFragment implements View.OnClickListener
{
    /**
     * Argument keys for the two balance flags; they are read back only by hasFreeSpins and
     * hasGameBonus.
     */
    private static final String           KEY_HAS_FREE_SPINS  = ChooseModeDialog.class.getSimpleName() + ".Has_free_spins";
    private static final String           KEY_HAS_GAME_BONUS  = ChooseModeDialog.class.getSimpleName() + "Has_game_bonus";
    /**
     * Source of the returned observable. A PublishSubject delivers only values sent after
     * subscription, so the caller must subscribe before the user can click; no onCompleted is sent
     * in this class.
     */
    private final        PublishSubject<ModeChooseEvent> modeChooseEventPublishSubject = PublishSubject.create();

    public static Observable<ModeChooseEvent> show(FragmentManager fragmentManager, ItalyModel model)
    {
        ChooseModeDialog dialog = new ChooseModeDialog();
        Bundle args = new Bundle();
        args.putBoolean(KEY_HAS_FREE_SPINS, model.getBalance().hasFreeSpins());
        args.putBoolean(KEY_HAS_GAME_BONUS, model.getBalance().hasGameBonuses());
        dialog.setArguments(args);
        // show only commits a fragment transaction, so the view is built later and the caller gets
        // the subject before any click can happen.
        dialog.show(fragmentManager, "chooseMode");
        return dialog.modeChooseEventPublishSubject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps the same subject object the
        // caller subscribed to, since it is not stored in the arguments.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_it_choose_mode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        View realMoneyButton = findViewById(R.id.realMoneyMode);
        View bonusModeButton = findViewById(R.id.bonusMode);

        Button closeButton = (Button)findViewById(R.id.close_button);
        TextView dialogTitle = (TextView) findViewById(R.id.dialog_title);
        TextView realMoneyLabel = (TextView) findViewById(R.id.realMoneyLabel);
        TextView bonusLabel = (TextView) findViewById(R.id.bonusLabel);

        ImageView freeSpinsIcon = (ImageView) findViewById(R.id.freeSpinsIcon);
        ImageView gameBonusIcon = (ImageView) findViewById(R.id.gameBonusIcon);

        dialogTitle.setText(I18N.get("GAMEUI_IT_CHOOSE_MODE_DIALOG_TITLE"));
        realMoneyLabel.setText(I18N.get("GAMEUI_IT_CHOOSE_MODE_DIALOG_REAL_MONEY_LABEL"));
        bonusLabel.setText(I18N.get("GAMEUI_IT_CHOOSE_MODE_DIALOG_BONUS_REWARDS"));
        closeButton.setText(I18N.get("GAMEUI_IT_CHOOSE_MODE_DIALOG_CLOSE"));

        realMoneyButton.setOnClickListener(this);
        bonusModeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        MiddleLayer model = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        Style configStyle = model.getRepository().getGameUiConfig().getChooseModeDialog();

        // Styling is skipped when no dialog style is configured or it equals the shared style,
        // leaving the layout's own look.
        if (configStyle != null && !configStyle.equals(model.getRepository().getCommonStyles().getSharedStyle()))
        {
            StyleHelper.applyViewStyle(view.findViewById(com.bralevo.ngm.nativeclient.hotspin88.R.id.root_layout), configStyle);

            StyleHelper.applyButtonStyle(realMoneyButton, configStyle.getContentStyle("button:money"));
            StyleHelper.applyButtonStyle(bonusModeButton, configStyle.getContentStyle("button:bonus"));
            StyleHelper.applyLabelStyle(dialogTitle, configStyle.getContentStyle("label:title"));
            StyleHelper.applyLabelStyle(realMoneyLabel, configStyle.getContentStyle("label:money"));
            StyleHelper.applyLabelStyle(bonusLabel, configStyle.getContentStyle("label:bonus"));

            StyleHelper.applyImageStyle((ImageView)findViewById(R.id.realMoneyIcon), configStyle.getContentStyle("imageview:money"));
            StyleHelper.applyImageStyle(freeSpinsIcon, configStyle.getContentStyle("imageview:free_spins"));
            StyleHelper.applyImageStyle(gameBonusIcon, configStyle.getContentStyle("imageview:bonus"));

            Style confirmButtonStyle = configStyle.getContentStyle("button:close");
            Resources res = getResources();
            TypedValue sizeCoefficient = new TypedValue();
            res.getValue(R.dimen.alert_text_size_coefficient, sizeCoefficient, true);

            StyleHelper.applyButtonStyle(closeButton, confirmButtonStyle);
        }

        // Visibility is set outside the styling branch so the icons follow the balance flags
        // either way; a missing flag hides its icon.
        freeSpinsIcon.setVisibility(hasFreeSpins() ? View.VISIBLE : View.GONE);
        gameBonusIcon.setVisibility(hasGameBonus() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.realMoneyMode)
        {
            // real money mode
            modeChooseEventPublishSubject.onNext(new ModeChooseEvent(0, false));
        }
        else if (id == R.id.bonusMode)
        {
            // bonus mode
            modeChooseEventPublishSubject.onNext(new ModeChooseEvent(1, false));
        }
        else if (id == R.id.close_button)
        {
            // just close
            modeChooseEventPublishSubject.onNext(new ModeChooseEvent(-1, true));
        }

        // Runs after whichever branch matched, so each click closes the dialog right after its
        // single event; choosing again needs a new show call and a new subject.
        dismiss();
    }

    private boolean hasFreeSpins()
    {
        Bundle args = getArguments();

        // Returns false when the fragment has no arguments or the key is absent, for example when
        // it was created without show.
        return args != null && args.getBoolean(KEY_HAS_FREE_SPINS, false);
    }

    private boolean hasGameBonus()
    {
        Bundle args = getArguments();

        // Same fallback to false as hasFreeSpins.
        return args != null && args.getBoolean(KEY_HAS_GAME_BONUS, false);
    }
}
