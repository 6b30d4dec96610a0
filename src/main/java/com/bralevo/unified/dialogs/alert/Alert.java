/*
 * Holds the logic of a lobby dialog fragment reached through AbstractAlertDialogFragment, so the
 * framework and support fragments share one implementation through package-private methods named
 * after fragment callbacks. Builder writes every setting into a Bundle that becomes the fragment
 * arguments; onCreateDialog and onCreateView read those arguments back to decide cancelability and
 * which views to show. Clicks flow out two ways: through the buttonClicks and checkBoxStates
 * subjects, and through AlertButtonListener, AlertCheckBoxListener or AlertUrlListener found at
 * the time of the event. Game-list listeners, which cannot be put in a Bundle, sit in a static map
 * keyed by a random id that the arguments carry.
 */
package com.bralevo.unified.dialogs.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.dialogs.AlertCheckBoxListener;
import com.bralevo.unified.commons.dialogs.AlertUrlListener;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.dialogs.CustomMovementMethod;
import com.bralevo.unified.dialogs.UrlClickListener;
import com.bralevo.unified.dialogs.alert.list.OnItemClickListener;
import com.bralevo.unified.dialogs.alert.list.section.GameItemSection;
import com.bralevo.unified.recycler.SectionableRecyclerAdapter;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.utils.Utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The lobby alert: title, icon, HTML message or web content, an optional check box, a list of games
 * and up to two buttons. Everything it shows travels in the fragment arguments written by Builder,
 * so a recreated alert shows the same. A button click dismisses the alert and is reported to the
 * parent fragment or, failing that, to the activity when it is an AlertButtonListener.
 */
public class Alert implements OnAlertDismissClickListener {

    /**
     * Button ids reported when the builder sets no id of its own.
     */
    public static final int BUTTON_POSITIVE = 0;
    /**
     * Also reported when the dialog is cancelled by Back or an outside tap and no negative id was
     * set.
     */
    public static final int BUTTON_NEGATIVE = 1;

    /**
     * Name of the style looked up in the lobby common styles; the STYLE_ keys below name parts
     * inside that style.
     */
    private static final String CONFIG_STYLE = "alert:alert_";
    private static final String STYLE_CONTENT = "view:alert_content";
    private static final String STYLE_TITLE = "label:alert_title";
    private static final String STYLE_MESSAGE = "label:alert_message";
    private static final String STYLE_CHECKBOX = "checkbox:alert_checkbox";
    private static final String STYLE_POSITIVE_BUTTON = "button:alert_positive_button";
    private static final String STYLE_NEGATIVE_BUTTON = "button:alert_negative_button";

    /**
     * Argument keys: Builder writes them and the alert reads them, so a key changed on one side
     * alone makes that setting vanish.
     */
    private static final String KEY_REQUEST_ID = "alert.requestId";
    private static final String KEY_EXTRAS = "alert.extras";
    private static final String KEY_TITLE = "alert.title";
    private static final String KEY_MESSAGE = "alert.message";
    private static final String KEY_MESSAGE_GRAVITY = "alert.messageGravity";
    private static final String KEY_CHECKBOX_TEXT = "alert.checkboxText";
    private static final String KEY_CHECKBOX_CHECKED = "alert.checkboxChecked";
    private static final String KEY_POSITIVE_TEXT = "alert.positiveText";
    private static final String KEY_NEGATIVE_TEXT = "alert.negativeText";
    private static final String KEY_POSITIVE_ID = "alert.positiveId";
    private static final String KEY_NEGATIVE_ID = "alert.negativeId";
    private static final String KEY_CONTENT_URL = "alert.contentUrl";
    private static final String KEY_CONTENT_DATA = "alert.contentData";
    private static final String KEY_ICON = "alert.icon";
    private static final String KEY_ICON_GRAVITY = "alert.iconGravity";
    private static final String KEY_LISTEN_URL_CLICKS = "alert.listenUrlClicks";
    private static final String KEY_GAME_CODES = "alert.gameCodes";
    /**
     * Under this key the arguments hold only the random map key of the listener, not the listener.
     */
    private static final String KEY_ITEM_LISTENER = "alert.itemListener";

    /**
     * Key in the saved instance state; it holds the box's current state, while
     * KEY_CHECKBOX_CHECKED keeps the builder's starting value.
     */
    private static final String STATE_CHECKED = "alert.state.checked";

    /**
     * Listeners of game lists cannot travel in a Bundle, so they wait here under the key that the
     * arguments carry. An entry lives as long as its alert is shown.
     */
    private static final Map<String, OnItemClickListener<LobbyGameInfo>> itemClickListeners = new ConcurrentHashMap<>();

    private final AbstractAlertDialogFragment fragment;
    /**
     * Button ids are emitted after the alert has been dismissed; as a PublishSubject it gives each
     * subscriber only clicks that happen after it subscribed.
     */
    private final PublishSubject<Integer> buttonClicks = PublishSubject.create();
    private final PublishSubject<Boolean> checkBoxStates = PublishSubject.create();

    /**
     * Set on every onCreateView, visible or not, and null before the first one; contentView is set
     * only when a content URL or data is present.
     */
    private AppCompatCheckBox checkBox;
    private WebView contentView;

    Alert(AbstractAlertDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Missing arguments read as an empty Bundle, so every setting takes its default: no texts, no
     * buttons, request id 0.
     */
    private Bundle args() {
        Bundle args = fragment.getFragmentArguments();
        return args != null ? args : new Bundle();
    }

    Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = args();
        // The anonymous subclass captures this Bundle, so cancel reports the negative id present
        // when the dialog was created.
        Dialog dialog = new Dialog(fragment.getFragmentActivity(), R.style.Theme_AlertDialog) {
            @Override
            public void cancel() {
                // Closed by Back or an outside tap: the listener hears it as the negative button.
                onButtonClicked(args.getInt(KEY_NEGATIVE_ID, BUTTON_NEGATIVE));
                // The button handling runs first and dismisses the fragment; super.cancel then
                // closes the Dialog itself.
                super.cancel();
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An alert without buttons could not be closed otherwise, so it goes away on Back or an
        // outside tap; Back also closes an alert with a negative button, heard as that button.
        boolean cancelable = !hasButtons(args);
        fragment.setFragmentCancelable(cancelable || args.getString(KEY_NEGATIVE_TEXT) != null);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final because the URL and check box listeners below read the request id from it later.
        final Bundle args = args();
        View view = inflater.inflate(R.layout.fragment_alert, container, false);

        ImageView icon = view.findViewById(R.id.alert_icon);
        String iconUrl = args.getString(KEY_ICON);
        // Each part is made visible only when its argument is non-empty; otherwise its visibility
        // is left as the layout gives it.
        if (!TextUtils.isEmpty(iconUrl)) {
            icon.setVisibility(View.VISIBLE);
            // containsKey tells an unset gravity from one set to 0, so the layout's own gravity
            // stays unless the builder gave one; the cast needs the icon's parent to be a
            // LinearLayout.
            if (args.containsKey(KEY_ICON_GRAVITY)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
                params.gravity = args.getInt(KEY_ICON_GRAVITY);
                icon.setLayoutParams(params);
            }
            GlideImageProvider.ImageLoaderBuilder.forView(icon).path(iconUrl).build();
        }

        TextView title = view.findViewById(R.id.alert_title);
        String titleText = args.getString(KEY_TITLE);
        if (!TextUtils.isEmpty(titleText)) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
        }

        TextView message = view.findViewById(R.id.alert_message);
        String messageText = args.getString(KEY_MESSAGE);
        if (!TextUtils.isEmpty(messageText)) {
            message.setVisibility(View.VISIBLE);
            message.setText(AndroidUtils.fromHtml(messageText));
            if (args.containsKey(KEY_MESSAGE_GRAVITY)) {
                message.setGravity(args.getInt(KEY_MESSAGE_GRAVITY));
            }
            // Link handling has three cases: with listenUrlClicks links go to AlertUrlListener
            // with the request id; otherwise a message with HTML tags opens links through
            // Utils.openUrlWithMode; a message without tags gets no movement method at all.
            if (args.getBoolean(KEY_LISTEN_URL_CLICKS, false)) {
                message.setMovementMethod(new CustomMovementMethod.Builder()
                        .withUrlClickListener(new UrlClickListener() {
                            @Override
                            public void onUrlClicked(String url) {
                                // Looked up at tap time, so a recreated host is found; with no
                                // listener the tap does nothing.
                                AlertUrlListener listener = findListener(AlertUrlListener.class);
                                if (listener != null) {
                                    listener.onAlertUrlClicked(args.getInt(KEY_REQUEST_ID), url);
                                }
                            }
                        })
                        .build());
            } else if (AndroidUtils.hasHTMLTags(messageText)) {
                // Unlike the case above, the activity is taken once when the view is built and
                // used for every later tap.
                final Activity activity = fragment.getFragmentActivity();
                message.setMovementMethod(new CustomMovementMethod.Builder()
                        .withUrlClickListener(new UrlClickListener() {
                            @Override
                            public void onUrlClicked(String url) {
                                if (activity != null) {
                                    Utils.openUrlWithMode(activity, url);
                                }
                            }
                        })
                        .build());
            }
        }

        String contentUrl = args.getString(KEY_CONTENT_URL);
        String contentData = args.getString(KEY_CONTENT_DATA);
        if (!TextUtils.isEmpty(contentUrl) || !TextUtils.isEmpty(contentData)) {
            contentView = view.findViewById(R.id.alert_content);
            contentView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contentUrl)) {
                contentView.loadUrl(contentUrl);
            } else {
                // With a null base URL the data has no page to resolve relative links against.
                contentView.loadDataWithBaseURL(null, contentData, "text/html", "UTF-8", null);
            }
        }

        ArrayList<String> gameCodes = args.getStringArrayList(KEY_GAME_CODES);
        if (gameCodes != null && !gameCodes.isEmpty()) {
            showGames(view.<RecyclerView>findViewById(R.id.alert_games_list), gameCodes,
                    itemClickListeners.get(String.valueOf(args.getString(KEY_ITEM_LISTENER))));
        }

        checkBox = view.findViewById(R.id.alert_checkbox);
        String checkBoxText = args.getString(KEY_CHECKBOX_TEXT);
        // Only null hides the box, so an empty text still shows an unlabelled check box.
        if (checkBoxText != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkBoxText);
            // The saved state wins over the builder's value: built checked, unticked by the user,
            // then recreated, the box comes back unticked.
            boolean checked = savedInstanceState != null
                    ? savedInstanceState.getBoolean(STATE_CHECKED, args.getBoolean(KEY_CHECKBOX_CHECKED))
                    : args.getBoolean(KEY_CHECKBOX_CHECKED);
            // Set before the listener is attached, so restoring the state does not fire it;
            // onActivityCreated reports the restored state instead.
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Subscribers of observeCheckBoxState hear the change before the listener
                    // does.
                    checkBoxStates.onNext(isChecked);
                    AlertCheckBoxListener listener = findListener(AlertCheckBoxListener.class);
                    if (listener != null) {
                        listener.onAlertCheckBoxStateChanged(args.getInt(KEY_REQUEST_ID), isChecked);
                    }
                }
            });
        }

        // Without a builder id the positive button reports 0 and the negative 1.
        bindButton(view.<Button>findViewById(R.id.alert_positive_button), args.getString(KEY_POSITIVE_TEXT),
                args.getInt(KEY_POSITIVE_ID, BUTTON_POSITIVE));
        bindButton(view.<Button>findViewById(R.id.alert_negative_button), args.getString(KEY_NEGATIVE_TEXT),
                args.getInt(KEY_NEGATIVE_ID, BUTTON_NEGATIVE));
        if (hasButtons(args)) {
            view.findViewById(R.id.alert_buttons).setVisibility(View.VISIBLE);
        }

        // Runs after the texts are set because applyStyle reads the current texts back and
        // restores them.
        applyStyle(view);
        return view;
    }

    void onActivityCreated(Bundle savedInstanceState) {
        // The hosting activity may have been recreated, so the listener of a restored check box is
        // told its state again.
        if (savedInstanceState != null && checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
            AlertCheckBoxListener listener = findListener(AlertCheckBoxListener.class);
            if (listener != null) {
                listener.onAlertCheckBoxStateChanged(args().getInt(KEY_REQUEST_ID), checkBox.isChecked());
            }
        }
    }

    /**
     * The WebView, when one is shown, is resumed and paused together with the host.
     */
    void onResume() {
        if (contentView != null) {
            contentView.onResume();
        }
    }

    void onPause() {
        if (contentView != null) {
            contentView.onPause();
        }
    }

    /**
     * The box's state is saved whenever the view exists, even when it is hidden; onCreateView
     * reads it back only for a shown box.
     */
    void onSaveInstanceState(Bundle outState) {
        if (checkBox != null) {
            outState.putBoolean(STATE_CHECKED, checkBox.isChecked());
        }
    }

    /**
     * Text sizes depend on the configuration through the alert size coefficient, so the style is
     * applied again.
     */
    void onConfigurationChanged(View view, Configuration newConfig) {
        if (view != null) {
            applyStyle(view);
        }
    }

    Observable<Integer> observeButtonClicks() {
        // asObservable hides the subject, so callers can subscribe but cannot emit clicks.
        return buttonClicks.asObservable();
    }

    Observable<Boolean> observeCheckBoxState() {
        return checkBoxStates.asObservable();
    }

    @Override
    public void dismissDialog() {
        // The game listener is dropped first, so the static map stops holding it once the alert
        // closes through this path.
        forgetItemListener();
        // Allowing state loss lets the dismissal go through even after the host has saved its
        // state.
        fragment.dismissFragmentAllowingStateLoss();
    }

    private void bindButton(Button button, String text, final int buttonId) {
        // A null text hides the button with GONE; an empty text still shows an empty, clickable
        // button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked(buttonId);
            }
        });
    }

    private void onButtonClicked(int buttonId) {
        Bundle args = args();
        // Arguments and extras are read before the dismissal below.
        Bundle extras = args.getBundle(KEY_EXTRAS);
        // The listener is looked up before dismissing, while the fragment is still attached.
        AlertButtonListener listener = findListener(AlertButtonListener.class);
        dismissDialog();
        // Order: the alert is dismissed, then subscribers see the id, then the listener gets the
        // request id, the button id and the extras.
        buttonClicks.onNext(buttonId);
        if (listener != null) {
            // The listener never gets null extras; an alert built without extras hands over an
            // empty Bundle.
            listener.onAlertButtonClicked(args.getInt(KEY_REQUEST_ID), buttonId, extras != null ? extras : new Bundle());
        }
    }

    private void forgetItemListener() {
        String key = args().getString(KEY_ITEM_LISTENER);
        // No key is stored when games were set without a listener, so there is nothing to remove.
        if (key != null) {
            itemClickListeners.remove(key);
        }
    }

    /**
     * The parent fragment is asked first, then the activity.
     */
    private <L> L findListener(Class<L> listenerClass) {
        // Class.isInstance is false for null, so a missing parent or activity simply falls
        // through; null comes back when neither implements the listener.
        Object parent = fragment.getFragmentParent();
        if (listenerClass.isInstance(parent)) {
            return listenerClass.cast(parent);
        }
        Activity activity = fragment.getFragmentActivity();
        if (listenerClass.isInstance(activity)) {
            return listenerClass.cast(activity);
        }
        return null;
    }

    private MiddleLayer middleLayer() {
        Activity activity = fragment.getFragmentActivity();
        // Null when the fragment has no activity or the application is not a LobbyApplication;
        // games and styles are then skipped.
        if (activity != null && activity.getApplication() instanceof LobbyApplication) {
            return ((LobbyApplication) activity.getApplication()).getMiddleLayer();
        }
        return null;
    }

    private void showGames(RecyclerView list, ArrayList<String> gameCodes, OnItemClickListener<LobbyGameInfo> itemClickListener) {
        MiddleLayer middleLayer = middleLayer();
        // Without the middle layer the list stays as the layout has it and no games are loaded.
        if (middleLayer == null) {
            return;
        }
        list.setVisibility(View.VISIBLE);
        // The games scroll in one horizontal row.
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false));
        SectionableRecyclerAdapter adapter = new SectionableRecyclerAdapter(null);
        // The section gets this alert as its OnAlertDismissClickListener, which lets a tapped game
        // close the alert through dismissDialog.
        adapter.addSection(new GameItemSection(list.getContext(), middleLayer, this, itemClickListener, gameCodes));
        list.setAdapter(adapter);
    }

    /**
     * Styles come from the "alert:alert_" config. Before the configs are loaded the layout keeps
     * its own look.
     */
    private void applyStyle(View view) {
        MiddleLayer middleLayer = middleLayer();
        if (middleLayer == null || middleLayer.getLobbyRepository() == null) {
            return;
        }
        LobbyCommonStyles commonStyles = middleLayer.getLobbyRepository().getCommonStyles();
        Style style = commonStyles != null ? commonStyles.getConfigStyle(CONFIG_STYLE) : null;
        if (style == null) {
            return;
        }
        TypedValue coefficientValue = new TypedValue();
        // The coefficient comes from a dimension resource that may differ per configuration and
        // scales label and button text sizes; getFloat needs that resource to hold a float.
        view.getResources().getValue(R.dimen.alert_text_size_coefficient, coefficientValue, true);
        float coefficient = coefficientValue.getFloat();

        StyleHelper.applyViewStyle(view.findViewById(R.id.alert_root), style.getContentStyle(STYLE_CONTENT));
        applyLabelStyleKeepingText((TextView) view.findViewById(R.id.alert_title), style.getContentStyle(STYLE_TITLE), coefficient);
        applyLabelStyleKeepingText((TextView) view.findViewById(R.id.alert_message), style.getContentStyle(STYLE_MESSAGE), coefficient);
        Style checkBoxStyle = style.getContentStyle(STYLE_CHECKBOX);
        if (checkBoxStyle != null && checkBox != null) {
            StyleHelper.applyCheckBoxStyle(checkBox, checkBoxStyle);
        }
        Button positive = view.findViewById(R.id.alert_positive_button);
        Button negative = view.findViewById(R.id.alert_negative_button);
        // The button texts are kept and put back after styling, so whatever the style does, the
        // builder's labels stay.
        CharSequence positiveText = positive.getText();
        CharSequence negativeText = negative.getText();
        StyleHelper.applyButtonStyle(positive, style.getContentStyle(STYLE_POSITIVE_BUTTON), coefficient);
        StyleHelper.applyButtonStyle(negative, style.getContentStyle(STYLE_NEGATIVE_BUTTON), coefficient);
        positive.setText(positiveText);
        negative.setText(negativeText);
    }

    /**
     * applyLabelStyle would replace the text with the style's own text, so the alert's text is put
     * back afterwards.
     */
    private static void applyLabelStyleKeepingText(TextView label, Style style, float coefficient) {
        if (style != null) {
            CharSequence text = label.getText();
            StyleHelper.applyLabelStyle(label, style, coefficient);
            label.setText(text);
        }
    }

    private static boolean hasButtons(Bundle args) {
        // A button counts as present when its text is non-null, so an empty text still counts.
        return args.getString(KEY_POSITIVE_TEXT) != null || args.getString(KEY_NEGATIVE_TEXT) != null;
    }

    /**
     * Collects what the alert shows. Setters may be called in any order; show creates the fragment
     * of the flavour that matches the given fragment manager.
     */
    public static class Builder {

        /**
         * One Bundle is filled by all setters; calling a setter again for the same key overwrites
         * the earlier value.
         */
        private final Bundle args = new Bundle();

        public Builder requestId(int requestId) {
            args.putInt(KEY_REQUEST_ID, requestId);
            return this;
        }

        /**
         * Handed back with the button click.
         */
        public Builder extras(Bundle extras) {
            args.putBundle(KEY_EXTRAS, extras);
            return this;
        }

        public Builder title(String title) {
            args.putString(KEY_TITLE, title);
            return this;
        }

        /**
         * The message is shown as HTML.
         */
        public Builder message(String message) {
            args.putString(KEY_MESSAGE, message);
            return this;
        }

        public Builder messageGravity(int gravity) {
            args.putInt(KEY_MESSAGE_GRAVITY, gravity);
            return this;
        }

        public Builder checkbox(String text, boolean checked) {
            args.putString(KEY_CHECKBOX_TEXT, text);
            args.putBoolean(KEY_CHECKBOX_CHECKED, checked);
            return this;
        }

        public Builder positiveButton(String text) {
            args.putString(KEY_POSITIVE_TEXT, text);
            return this;
        }

        public Builder negativeButton(String text) {
            args.putString(KEY_NEGATIVE_TEXT, text);
            return this;
        }

        /**
         * Reported instead of BUTTON_POSITIVE.
         */
        public Builder positiveButtonId(int id) {
            args.putInt(KEY_POSITIVE_ID, id);
            return this;
        }

        /**
         * Reported instead of BUTTON_NEGATIVE.
         */
        public Builder negativeButtonId(int id) {
            args.putInt(KEY_NEGATIVE_ID, id);
            return this;
        }

        /**
         * A page loaded into the alert below the message.
         */
        public Builder contentUrl(String url) {
            args.putString(KEY_CONTENT_URL, url);
            return this;
        }

        /**
         * HTML shown in the alert below the message; ignored when a content URL is set.
         */
        public Builder contentData(String html) {
            args.putString(KEY_CONTENT_DATA, html);
            return this;
        }

        public Builder alertIcon(String imageUrl) {
            args.putString(KEY_ICON, imageUrl);
            return this;
        }

        public Builder alertIconGravity(int gravity) {
            args.putInt(KEY_ICON_GRAVITY, gravity);
            return this;
        }

        /**
         * When set, links in the message go to the AlertUrlListener instead of being opened.
         */
        public Builder listenUrlClicks(boolean listen) {
            args.putBoolean(KEY_LISTEN_URL_CLICKS, listen);
            return this;
        }

        /**
         * A row of games under the message. A tapped game closes the alert, then goes to the
         * listener.
         */
        public Builder games(ArrayList<String> gameCodes, OnItemClickListener<LobbyGameInfo> onItemClickListener) {
            // A null list makes getStringArrayList return null later, so no games row is shown.
            args.putStringArrayList(KEY_GAME_CODES, gameCodes);
            if (onItemClickListener != null) {
                // A random UUID per call keeps the listeners of different alerts from replacing
                // each other in the shared map; the listener is registered here, before any
                // fragment exists.
                String key = UUID.randomUUID().toString();
                itemClickListeners.put(key, onItemClickListener);
                args.putString(KEY_ITEM_LISTENER, key);
            }
            return this;
        }

        public AlertDialogFragmentSupport createSupportFragment() {
            AlertDialogFragmentSupport fragment = new AlertDialogFragmentSupport();
            // Each fragment gets its own copy of the top-level arguments, so setters called on the
            // builder afterwards do not change a fragment already created.
            fragment.setArguments(new Bundle(args));
            return fragment;
        }

        public AlertDialogFragmentNative createNativeFragment() {
            AlertDialogFragmentNative fragment = new AlertDialogFragmentNative();
            fragment.setArguments(new Bundle(args));
            return fragment;
        }

        /**
         * Committed allowing state loss, so an alert asked for while the host is being paused is
         * still added.
         */
        public void show(android.support.v4.app.FragmentManager fragmentManager, String tag) {
            fragmentManager.beginTransaction().add(createSupportFragment(), tag).commitAllowingStateLoss();
        }

        public void show(android.app.FragmentManager fragmentManager, String tag) {
            // The same as the support overload, for the framework fragment manager.
            fragmentManager.beginTransaction().add(createNativeFragment(), tag).commitAllowingStateLoss();
        }
    }
}
