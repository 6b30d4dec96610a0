/*
 * Shows a dialog where the player uses a slider to choose how much to bring into the game, with
 * all mode-specific rules left to a BringStrategy. The static show stores the strategy's rop code
 * and date in the arguments, shows the fragment, attaches the strategy and returns the strategy's
 * event observable. On view creation the strategy inflates the amount field, fills the views and
 * sets the title and button labels, while setupUiFromConfig applies a configured style. Confirm
 * and cancel consult the strategy and can open a dialog for its next or previous strategy before
 * this one is dismissed.
 */
package com.bralevo.unified.dialogs.italy.bring;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.dialogs.italy.BringMoneyEvent;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.BaseDialogFragment;
import com.bralevo.unified.utils.StyleHelper;

import rx.Observable;

public class BringDialog extends BaseDialogFragment {

    /**
     * Public argument keys under which show stores the rop code and its date; onCreate copies them
     * into the two fields below.
     */
    public static final String ROP                = "rop";
    public static final String CODE_DATE          = "codeDateTV";
    private             String ropCode;
    private             String codeDate;

    /**
     * Not kept in the arguments; only show sets it, and the retained instance keeps it across
     * configuration changes.
     */
    private BringStrategy strategy;
    private TextView      alreadyBroughtTV;
    private TextView      lastCodeTV;
    private TextView      codeDateTV;
    private TextView      yourBalanceTV;
    private EditText      bringToGameTV;
    private SeekBar       seekBar;
    private Button        confirmButton;
    private TextView      title;
    private Style         confirmButtonStyle;

    /**
     * confirmClicked receives the raw seek bar progress and returns whether the bring finished. If
     * it did not, the dialog stays open. If it did, the next strategy's dialog is shown first,
     * while this fragment is still attached and getFragmentManager is available, and then this one
     * is dismissed.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean bringDone = strategy.confirmClicked(seekBar.getProgress());

            if (bringDone) {
                if (strategy.hasNextDialog()) {
                    BringDialog.show(getFragmentManager(), strategy.nextStrategy());
                }

                dismiss();
            }
        }
    };

    /**
     * Hides the keyboard of the amount field, tells the strategy, reopens the previous strategy's
     * dialog if there is one and then dismisses. The view argument is not read, which lets
     * onBackClicked pass null.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            AndroidUtils.hideKeyboard(bringToGameTV);
            strategy.onCancelClicked();

            if (strategy.hasPrevDialog()) {
                BringDialog.show(getFragmentManager(), strategy.prevStrategy());
            }

            dismiss();
        }
    };

    public static Observable<BringMoneyEvent> show(FragmentManager fm, BringStrategy strategy) {
        BringDialog dialog = new BringDialog();
        Bundle args = new Bundle();
        args.putString(ROP, strategy.getRopCode());
        args.putString(CODE_DATE, strategy.getRopDate());
        dialog.setArguments(args);
        dialog.show(fm, "BringDialog");
        // Assigning after show works because show only commits a fragment transaction, so onCreate
        // and onViewCreated, which read strategy, run afterwards.
        dialog.strategy = strategy;

        return strategy.getBringMoneyEventObservable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Assumes arguments exist, as show sets them; a missing key becomes the empty string,
        // which later hides the matching label.
        ropCode = getArguments().getString(ROP, "");
        codeDate = getArguments().getString(CODE_DATE, "");
    }

    @Override
    protected void onBackClicked() {
        cancelClickListener.onClick(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_it_bring_money, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        alreadyBroughtTV = (TextView) view.findViewById(R.id.alreadyBrought);
        lastCodeTV = (TextView) view.findViewById(R.id.lastParticipationCode);
        codeDateTV = (TextView) view.findViewById(R.id.codeDate);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        yourBalanceTV = (TextView) view.findViewById(R.id.yourBalance);

        ViewGroup bringToGameContainer = (ViewGroup) findViewById(R.id.bringToGameContainer);
        // The strategy chooses the amount field's layout, and the field is added to the container
        // here. setupUiFromConfig later styles this same field, so it must exist first.
        bringToGameTV = strategy.inflateBringToGameEditText(LayoutInflater.from(getActivity()),
                                                            bringToGameContainer);
        bringToGameContainer.addView(bringToGameTV);

        title = (TextView) findViewById(R.id.dialog_title);
        confirmButton = (Button) findViewById(R.id.confirm_button);

        // An empty or null code hides the code line; otherwise {0} in the localized text is
        // replaced with the code.
        if (TextUtils.isEmpty(ropCode)) {
            lastCodeTV.setVisibility(View.GONE);
        } else {
            String lastCode = I18N.get("GAMEUI_IT_BRING_MONEY_DIALOG_LAST_PARTICIPATION_CODE_IS")
                                  .replace("{0}", ropCode);
            lastCodeTV.setText(lastCode);
        }

        if (TextUtils.isEmpty(codeDate)) {
            codeDateTV.setVisibility(View.GONE);
        } else {
            String date = I18N.get("GAMEUI_IT_BRING_MONEY_DIALOG_CODE_CREATED").replace("{0}", codeDate);
            codeDateTV.setText(date);
        }

        // The brought amount is narrowed to int before the strategy formats it. {0} gets the
        // formatted amount and {1} the strategy's aams code.
        int brought = (int) strategy.getBrought();
        String moneyBrought = strategy.formatMoney(brought);
        String text = I18N.get("GAMEUI_IT_BRING_MONEY_DIALOG_ALREADY_BROUGHT_TEXT")
                         .replace("{0}", moneyBrought)
                         .replace("{1}", strategy.getAamsCode());
        alreadyBroughtTV.setText(text);

        // The strategy sets the starting state of the slider, field, balance and confirm button
        // here, before the change listener is attached.
        strategy.setupUi(seekBar, bringToGameTV, yourBalanceTV, confirmButton);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags are forwarded, so progress set from code, such as in setupUi,
                // does not rewrite the field. When canSetMinValue is true, progress 0 still
                // enables confirm; otherwise 0 disables it and 1 or more enables it.
                if (fromUser) {
                    strategy.onProgressChanged(progress, bringToGameTV);
                    confirmButton.setEnabled(strategy.canSetMinValue() ? progress >= 0 : progress > 0);
                }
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

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
        // Order matters here. setupUiFromConfig writes a fixed title, and dialogTitle then
        // overwrites it with the strategy's title; the button labels are likewise set after
        // styling.
        setupUiFromConfig();
        title.setText(strategy.dialogTitle());
        strategy.applyButtonsLabels(cancelButton, confirmButton);
    }

    private void setupUiFromConfig() {
        MiddleLayer model = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        Style configStyle = model.getRepository().getGameUiConfig().getBringMoneyDialog();

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        TextView balanceLabel = (TextView) findViewById(R.id.balance_label);
        TextView bringToGameLabel = (TextView) findViewById(R.id.bring_to_game_label);
        TextView yourBalance = (TextView) findViewById(R.id.yourBalance);
        TextView alreadyBrought = (TextView) findViewById(R.id.alreadyBrought);
        TextView lastParticipationCode = (TextView) findViewById(R.id.lastParticipationCode);
        TextView codeDate = (TextView) findViewById(R.id.codeDate);

        // Styling is applied only when a bring-money style exists and differs from the shared
        // style. The mode icon is set only in that case, while the three labels at the end are
        // always set.
        if (configStyle != null && !configStyle.equals(model.getRepository().getCommonStyles().getSharedStyle())) {
            StyleHelper.applyViewStyle(findViewById(com.bralevo.ngm.nativeclient.hotspin88.R.id.root_layout), configStyle.getContentStyle("view:bring_money_content"));
            StyleHelper.applyLabelStyle(titleView, configStyle.getContentStyle("label:title_label"));
            StyleHelper.applyLabelStyle(balanceLabel, configStyle.getContentStyle("label:user_balance_description_label"));
            StyleHelper.applyLabelStyle(bringToGameLabel, configStyle.getContentStyle("label:bring_to_game_description_label"));
            StyleHelper.applyLabelStyle(yourBalance, configStyle.getContentStyle("label:balance_amount_label"));
            StyleHelper.applyTextFieldStyle(bringToGameTV, configStyle.getContentStyle("textfield:money_text_field"));
            // The same aams_label content style is used for the brought text, the last code and
            // the code date.
            StyleHelper.applyLabelStyle(alreadyBrought, configStyle.getContentStyle("label:aams_label"));
            StyleHelper.applyLabelStyle(lastParticipationCode, configStyle.getContentStyle("label:aams_label"));
            StyleHelper.applyLabelStyle(codeDate, configStyle.getContentStyle("label:aams_label"));
            StyleHelper.applySeekBarStyle(seekBar, configStyle.getContentStyle("seekbar:money_slider"));

            Button cancelButton = (Button) findViewById(R.id.cancel_button);
            Button confirmButton = (Button) findViewById(R.id.confirm_button);

            Resources res = getResources();
            TypedValue sizeCoefficient = new TypedValue();
            res.getValue(R.dimen.alert_text_size_coefficient, sizeCoefficient, true);
            // Scale factor read from a dimension resource and passed to the font styling of both
            // buttons.
            float coef = sizeCoefficient.getFloat();

            confirmButtonStyle = configStyle.getContentStyle("button:confirm_button");
            StyleHelper.applyButtonFontStyle(confirmButton, confirmButtonStyle, coef);

            // A background is built only when a button style is configured; otherwise the layout's
            // own background stays.
            if (confirmButtonStyle != null) {
                confirmButton.setBackground(StyleHelper.createButtonBackgroundDrawable(getActivity(), confirmButtonStyle, false, false, true, false));
            }

            Style cancelButtonStyle = configStyle.getContentStyle("button:cancel_button");
            StyleHelper.applyButtonFontStyle(cancelButton, cancelButtonStyle, coef);

            if (cancelButtonStyle != null) {
                cancelButton.setBackground(StyleHelper.createButtonBackgroundDrawable(getActivity(), cancelButtonStyle, false, false, false, true));
            }

            strategy.applyModeIcon((ImageView) findViewById(R.id.mode_icon), configStyle);
        }

        titleView.setText(I18N.get("GAMEUI_IT_BRING_MONEY_REAL_DIALOG_TITLE"));
        balanceLabel.setText(I18N.get("GAMEUI_IT_BRING_MONEY_DIALOG_YOUR_BALANCE"));
        bringToGameLabel.setText(I18N.get("GAMEUI_IT_BRING_MONEY_DIALOG_BRING_TO_GAME"));
    }
}
