/*
 * Non-cancelable dialog fragment that shows a player's virtual card: localized title, message and
 * button, a QR code image and a line with gender and full name. The card data arrives through the
 * argument bundle from newInstance. onCreate moves it into a field, and onSaveInstanceState writes
 * it back so it survives recreation. onCreateView inflates and binds the views, applies an
 * optional lobby style, then fills in the card. onStart sets the window size, and onDestroy
 * recycles the QR bitmap.
 */
package com.bralevo.unified.dialogs.virtualcard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.StyleHelper;

public class VirtualCardDialog extends DialogFragment {

    /**
     * Compared case-insensitively; any other value, including null, is shown as female.
     */
    private static final String SEX_MALE = "M";

    /**
     * Gender, first name, last name joined by single spaces, e.g. sex "m", "John", "Smith" gives
     * the male gender label, then "John Smith".
     */
    private static final String FORMATTER_PLAYER_DATA = "%s %s %s";

    private static final String KEY_VIRTUAL_CARD_DATA = "virtual_card_data";

    /**
     * Keys looked up in the lobby Style; each one maps to a single view in applyStyle.
     */
    private static final String STYLE_ALERT_CONTENT = "view:alert_content";
    private static final String STYLE_ALERT_TITLE = "label:alert_title";
    private static final String STYLE_ALERT_MESSAGE = "label:alert_message";
    private static final String STYLE_ALERT_NAME = "label:alert_name";
    private static final String STYLE_ALERT_POSITIVE_BUTTON = "button:alert_positive_button";

    private AppCompatTextView tvTitle;
    private AppCompatTextView tvMessage;
    private AppCompatTextView tvUserInfo;
    private ImageView ivQRCode;
    private AppCompatButton btnPositive;

    private VirtualCardData virtualCardData;

    /**
     * The data is passed as a Parcelable argument rather than set on a field, so the fragment can
     * be recreated from its bundle.
     */
    public static VirtualCardDialog newInstance(VirtualCardData virtualCardData) {
        VirtualCardDialog dialog = new VirtualCardDialog();
        Bundle args = new Bundle();

        args.putParcelable(KEY_VIRTUAL_CARD_DATA, virtualCardData);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps do not close the dialog; only the positive button dismisses it.
        setCancelable(false);

        if (getArguments() != null) {
            virtualCardData = getArguments().getParcelable(KEY_VIRTUAL_CARD_DATA);

            // The arguments are emptied after reading, so on recreation the data comes only from
            // the saved state written in onSaveInstanceState.
            getArguments().clear();
        }

        // Read after the arguments, so saved state takes precedence when both exist.
        if (savedInstanceState != null) {
            virtualCardData = savedInstanceState.getParcelable(KEY_VIRTUAL_CARD_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_virtual_card, container, false);

        tvTitle = (AppCompatTextView) view.findViewById(com.bralevo.ngm.nativeclient.hotspin88.R.id.tv_title);
        tvUserInfo = (AppCompatTextView) view.findViewById(R.id.tv_user_info);
        tvMessage = (AppCompatTextView) view.findViewById(com.bralevo.ngm.nativeclient.hotspin88.R.id.tv_message);
        ivQRCode = (ImageView) view.findViewById(R.id.iv_content_image);
        btnPositive = (AppCompatButton) view.findViewById(com.bralevo.ngm.nativeclient.hotspin88.R.id.positive_button);

        tvTitle.setText(I18N.get("LOBBY_VIRTUAL_CARD_TITLE"));
        tvMessage.setText(I18N.get("LOBBY_VIRTUAL_CARD_MESSAGE"));

        btnPositive.setText(I18N.get("LOBBY_VIRTUAL_CARD_POSITIVE_BUTTON"));
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VirtualCardDialog.this.dismiss();
            }
        });

        // Assumes the hosting activity's Application is a LobbyApplication.
        MiddleLayer middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        Style style = middleLayer.getRepository()
                .getCommonStyles()
                .getConfigStyle("screen_virtual_card:virtual_card");

        // Without a configured style the layout's own look is kept.
        if (style != null) {
            applyStyle(style, view);
        }

        // Must run after the views are bound above, since it writes into ivQRCode and tvUserInfo.
        updateUserInfo();
        
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog window exists by then; the fixed size comes from
        // dimension resources.
        int width = getResources().getDimensionPixelOffset(R.dimen.alert_virtual_card_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.alert_virtual_card_height);

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null data is not saved; after recreation the field stays null and updateUserInfo leaves
        // the views empty.
        if (virtualCardData != null) {
            outState.putParcelable(KEY_VIRTUAL_CARD_DATA, virtualCardData);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.Theme_AlertDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the decoded QR bitmap to release its memory at once; the isRecycled check
        // avoids recycling it twice.
        if (ivQRCode != null) {
            BitmapDrawable drawable = (BitmapDrawable) ivQRCode.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    private void applyStyle(Style style, View contentView) {
        StyleHelper.applyViewStyle(contentView, style.getContentStyle(STYLE_ALERT_CONTENT));
        StyleHelper.applyLabelStyle(tvTitle, style.getContentStyle(STYLE_ALERT_TITLE));
        StyleHelper.applyLabelStyle(tvMessage, style.getContentStyle(STYLE_ALERT_MESSAGE));
        StyleHelper.applyLabelStyle(tvUserInfo, style.getContentStyle(STYLE_ALERT_NAME));
        StyleHelper.applyButtonStyle(btnPositive, style.getContentStyle(STYLE_ALERT_POSITIVE_BUTTON));
    }

    private void updateUserInfo() {
        if (virtualCardData != null) {
            byte[] qrCodeBytes = virtualCardData.getQrCodeBytes();
            // Null or empty bytes leave the image view untouched; bytes that fail to decode yield
            // a null bitmap, which clears the image.
            if (qrCodeBytes != null && qrCodeBytes.length != 0) {
                Bitmap qrCode = BitmapFactory.decodeByteArray(qrCodeBytes, 0, qrCodeBytes.length);

                ivQRCode.setImageBitmap(qrCode);
            }

            // equalsIgnoreCase on the constant returns false for a null sex, so null falls to the
            // female label.
            boolean male = SEX_MALE.equalsIgnoreCase(virtualCardData.getSex());
            String sex = I18N.get(male ? "LOBBY_VIRTUAL_CARD_GENDER_MALE" : "LOBBY_VIRTUAL_CARD_GENDER_FEMALE");

            tvUserInfo.setText(String.format(
                    FORMATTER_PLAYER_DATA,
                    sex,
                    virtualCardData.getFirstName(),
                    virtualCardData.getLastName()
            ));
        }
    }

}
