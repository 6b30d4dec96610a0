/*
 * Shows a yes/no question with localized texts, styled from the lobby's common login-screen style
 * when one is configured. Each button closes this screen by popping the back stack, then calls the
 * matching TargetNavigator method on the target fragment. When there is no target, or the target
 * does not implement TargetNavigator, the screen still closes and no answer is delivered. The
 * style step keeps the localized texts set just before it.
 */
package com.bralevo.unified.login.accountcheck;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

/**
 * Asks whether the player already has an account. The answer goes to the target fragment once
 * this screen is gone from the back stack.
 */
public class AccountCheckFragment extends Fragment {

    /**
     * The keys reuse the login screen's style entries: the question takes the info label style,
     * "yes" the login button style and "no" the join-now button style.
     */
    private static final String STYLE_CONFIG_TYPE = "screen_login:login";
    private static final String STYLE_INFO_LABEL = "label:info";
    private static final String STYLE_LOGIN_BUTTON = "button:login_button";
    private static final String STYLE_JOIN_NOW = "button:join_now";

    public static AccountCheckFragment newInstance() {
        AccountCheckFragment fragment = new AccountCheckFragment();
        // The arguments bundle stays empty; this screen reads nothing from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_check, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView question = view.findViewById(R.id.account_check_question);
        Button yes = view.findViewById(R.id.account_check_yes);
        Button no = view.findViewById(R.id.account_check_no);

        question.setText(I18N.get("LOBBY_ACCOUNT_CHECK_QUESTION"));
        yes.setText(I18N.get("LOBBY_POPUP_YES"));
        no.setText(I18N.get("LOBBY_POPUP_NO"));

        // The activity's application must be a LobbyApplication for this cast. When no style is
        // configured for the login screen, the views keep their layout defaults.
        Style screenStyle = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer()
                .getLobbyRepository().getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);
        if (screenStyle != null) {
            StyleHelper.applyViewStyle(view.findViewById(R.id.screen_background), screenStyle);
            applyLabelStyle(question, screenStyle.getContentStyle(STYLE_INFO_LABEL));
            applyButtonStyle(yes, screenStyle.getContentStyle(STYLE_LOGIN_BUTTON));
            applyButtonStyle(no, screenStyle.getContentStyle(STYLE_JOIN_NOW));
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() pops this screen first, so the target is called back after the pop has
                // been requested.
                AccountCheckContract.TargetNavigator target = close();
                if (target != null) {
                    target.accountCheckYesClicked();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountCheckContract.TargetNavigator target = close();
                if (target != null) {
                    target.accountCheckNoClicked();
                }
            }
        });
    }

    /**
     * Leaves the screen and hands back whoever waits for the answer.
     */
    private AccountCheckContract.TargetNavigator close() {
        // The target is read before the pop is requested. When there is no fragment manager,
        // nothing is popped, but the target is still returned and answered.
        Fragment target = getTargetFragment();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        // Returns null when there is no target or it is of another type; both click handlers then
        // do nothing beyond closing.
        return target instanceof AccountCheckContract.TargetNavigator ? (AccountCheckContract.TargetNavigator) target : null;
    }

    private static void applyLabelStyle(TextView label, Style style) {
        if (style != null) {
            // The current text is kept and set again after styling, so the localized text from
            // onViewCreated stays whatever the style helper does to the label.
            CharSequence text = label.getText();
            StyleHelper.applyLabelStyle(label, style);
            label.setText(text);
        }
    }

    private static void applyButtonStyle(Button button, Style style) {
        if (style != null) {
            // As with labels, the localized button text is saved before styling and restored after
            // it.
            CharSequence text = button.getText();
            StyleHelper.applyButtonStyle(button, style, true);
            button.setText(text);
        }
    }
}
