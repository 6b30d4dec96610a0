/*
 * Shows a password dialog for blocked games that the user cannot cancel. showDialog adds it at
 * most once per fragment manager, and onViewCreated styles its views from the lobby configuration
 * and wires both buttons. The positive button checks the typed password against the game platform
 * lobby's lock screen. On success it dismisses the dialog and notifies the host activity; on
 * failure showError marks the field. The negative button only notifies the host and hides the
 * keyboard, leaving the dialog open. onAttach and onDetach report the dialog's open state to
 * DialogsBehaviorUtil.
 */
package com.bralevo.unified.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.GamesLobbyInterface;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

public class BlockedGameDialog extends DialogFragment
{
	/**
	 * Serves as the fragment tag in showDialog, so it is also the tag that getTag passes to
	 * DialogsBehaviorUtil.
	 */
	private static final String TAG = BlockedGameDialog.class.getSimpleName();

	/**
	 * Selects the dialog's Style from the common styles. The content-style keys below are looked
	 * up inside that Style.
	 */
	private static final String CONFIG_STYLE = "screen_blocked_games:block_game_dialog";
	private static final String STYLE_TEXT = "label:block_game_dialog_text";
	private static final String STYLE_POSITIVE_BUTTON = "button:block_game_dialog_positive_button";
	private static final String STYLE_NEGATIVE_BUTTON = "button:block_game_dialog_negative_button";
	private static final String STYLE_PASSWORD_FIELD = "textfield:block_game_dialog_password_field";
	private static final String PASSWORD_HINT = "label:block_game_dialog_text_password_hint";

	/**
	 * Set before the dialog is shown; it is null after the fragment is rebuilt, until
	 * onViewCreated fills it in.
	 */
	private MiddleLayer middleLayer;
	private Button btnPositive;
	private Button btnNegative;
	private EditText passwordET;
	private TextView errorNotification;
	private LinearLayout llBlockedGame;
	/**
	 * Kept as a field because showError reads the error color from it, so showError works only
	 * after onViewCreated.
	 */
	private Style blockedGameDialogStyle;
	private TextView passwordLabel;

	/**
	 * Shows at most one dialog per fragment manager: if a fragment with this tag exists, nothing
	 * happens. onViewCreated reads the middle layer given here; a dialog that the fragment manager
	 * rebuilds after its activity is recreated takes the application's.
	 */
	public static void showDialog(final FragmentManager fragmentManager, MiddleLayer middleLayer)
	{
		final Fragment blockedGameFragment = fragmentManager.findFragmentByTag(TAG);
		if (blockedGameFragment == null)
		{
			final BlockedGameDialog blockedGameFeature = new BlockedGameDialog();
			blockedGameFeature.setMiddleLayer(middleLayer);
			blockedGameFeature.show(fragmentManager, TAG);
		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Marks the dialog as open under this fragment manager and tag; onDetach clears the mark,
		// so the status follows attachment.
		DialogsBehaviorUtil.getInstance().setDialogStatus(true, getFragmentManager(), getTag());
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		DialogsBehaviorUtil.getInstance().setDialogStatus(false, getFragmentManager(), getTag());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Together with onCreateDialog, this means back presses and outside touches never close
		// the dialog; only a valid password dismisses it.
		setCancelable(false);
		return inflater.inflate(R.layout.dialog_blocked_game, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (middleLayer == null)
		{
			middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
		}
		blockedGameDialogStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle(CONFIG_STYLE);
		llBlockedGame = findViewById(R.id.ll_blocked_game);
		passwordET = findViewById(R.id.password);
		passwordLabel = findViewById(R.id.passwordLabel);
		errorNotification = findViewById(R.id.error_notification);
		btnPositive = findViewById(R.id.confirm_button);
		btnNegative = findViewById(R.id.cancel_button);
		final TextView text = findViewById(R.id.text);

		StyleHelper.applyBackground(llBlockedGame, blockedGameDialogStyle.getProperties());

		StyleHelper.applyButtonStyle(btnPositive, blockedGameDialogStyle.getContentStyle(STYLE_POSITIVE_BUTTON), true);
		StyleHelper.applyButtonStyle(btnNegative, blockedGameDialogStyle.getContentStyle(STYLE_NEGATIVE_BUTTON), true);
		StyleHelper.applyTextFieldStyle(passwordET, blockedGameDialogStyle.getContentStyle(STYLE_PASSWORD_FIELD));
		StyleHelper.applyLabelStyle(passwordLabel, blockedGameDialogStyle.getContentStyle(PASSWORD_HINT));
		StyleHelper.applyLabelStyle(text, blockedGameDialogStyle.getContentStyle(STYLE_TEXT));

		String blockedGameMessage = I18N.get("GAMEUI_BLOCKED_GAME_DIALOG_MESSAGE");
		// An empty or missing translation leaves the text from the layout in place.
		if (!TextUtils.isEmpty(blockedGameMessage))
		{
			text.setText(blockedGameMessage);
		}

		btnNegative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is not dismissed here; the host activity, if it implements the
				// listener, decides what happens next.
				if (getActivity() instanceof AlertButtonListener)
				{
					((AlertButtonListener) getActivity()).onAlertButtonClicked(27, 102, null);
				}
				AndroidUtils.hideKeyboard(passwordET);
			}
		});
		btnPositive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The field's raw text, including an empty string, is passed to the lock screen,
				// which decides validity.
				GamesLobbyInterface.GameLockScreen gameLockScreen = NCGamePlatform.get().getLobby().getGameLockScreen();
				final String enteredPassword = passwordET.getText().toString();
				if (gameLockScreen.validatePassword(enteredPassword))
				{
					AndroidUtils.hideKeyboard(passwordET);
					// The dialog is dismissed first, so the host activity is notified after it
					// closes.
					BlockedGameDialog.this.dismiss();
					if (getActivity() instanceof AlertButtonListener)
					{
						((AlertButtonListener) getActivity()).onAlertButtonClicked(27, 103, null);
					}
				}
				else
				{
					// The dialog stays open with the typed text so the user can try again.
					showError();
				}
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Sets the password field's border to the style's error color at the login field border width,
	 * then shows the error label.
	 */
	void showError()
	{
		StyleHelper.setViewBorderColor(passwordET, R.dimen.login_field_border_size,
				blockedGameDialogStyle.getProperties().getErrorColor());
		errorNotification.setVisibility(View.VISIBLE);
	}

	/**
	 * An unchecked cast to whatever type the caller assigns, so a mismatched type fails at that
	 * assignment. getView is non-null only while the view exists, which holds for onViewCreated
	 * and the click listeners.
	 */
	protected <V extends View> V findViewById(int id)
	{
		return (V) getView().findViewById(id);
	}

	/**
	 * Must be called before show for the given middle layer to be used; otherwise the
	 * application's middle layer is taken.
	 */
	public void setMiddleLayer(MiddleLayer middleLayer)
	{
		this.middleLayer = middleLayer;
	}
}
