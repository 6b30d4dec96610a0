/*
 * Displays the chat in two parts: a container that receives the chat view from the presenter, and
 * a loading overlay the presenter shows and hides. On view creation, the container, overlay and
 * progress indicator are styled from the lobby's "screen_chat:chat" config style when it exists.
 * Errors appear as an alert in the child fragment manager. The presenter is built with a flag
 * saying whether that alert already exists, so a recreated fragment whose alert survived does not
 * start loading again. The alert's button hands control back to the presenter.
 */
package com.bralevo.unified.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.dialogs.AlertButtonListener;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.dialogs.alert.Alert;
import com.bralevo.unified.ui.BaseFragment;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.LoadingView;

public final class ChatFragment extends BaseFragment<ChatContract.Presenter, ChatContract.Navigator> implements ChatContract.View,
        AlertButtonListener {

    private static final int ALERT_ID_CHAT_ERROR = 21000;

    private static final String FM_TAG_CHAT_ERROR = "ChatErrorAlert";

    private static final String STYLE_LOADING = "loading";

    private ViewGroup chatContainer;

    private LoadingView loadingView;

    public static Fragment newInstance() {
        Fragment fragment = new ChatFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected ChatContract.Presenter createPresenter(Bundle savedInstanceState) {
        // The last argument is true when the error alert was restored by tag, as after a rotation.
        // ChatPresenter.onResume then skips the progress overlay and the chat subscriptions.
        return new ChatPresenter(this, (ChatContract.Navigator) getActivity(), getMiddle(), getChildFragmentManager().findFragmentByTag(FM_TAG_CHAT_ERROR) != null);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatContainer = (ViewGroup) findViewById(R.id.chat_container);

        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.getProgressView().setIndeterminate(true);
        Style chatStyle = getMiddle().getLobbyRepository().getCommonStyles().getConfigStyle("screen_chat:chat");
        // Without the config style the layout's own appearance is kept for the container, overlay
        // and progress view.
        if (chatStyle != null) {
            StyleHelper.applyViewStyle(chatContainer, chatStyle);

            Style loadingStyle = chatStyle.getContentStyle(STYLE_LOADING);
            if (loadingStyle != null) {
                // The layout background is dropped only when a loading style exists. Otherwise the
                // overlay keeps it.
                loadingView.setBackground(null);
                StyleHelper.applyViewStyle(loadingView, loadingStyle);
            }
            Style progressStyle = chatStyle.getContentStyle("progress:progress_");
            if (progressStyle != null) {
                loadingView.getProgressView().applyStyle(progressStyle);
            }
        }
    }

    @Override
    public void showProgress() {
        loadingView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showChat(android.view.View view) {
        // Earlier chat views are removed first, so the container holds one child at a time.
        chatContainer.removeAllViews();
        final ViewParent parent = view.getParent();
        // A view can have only one parent, and addView throws IllegalStateException for a view
        // still attached elsewhere, so it is detached from any former ViewGroup first.
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(view);
        }
        chatContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void showError() {
        Alert.builder()
                .requestId(ALERT_ID_CHAT_ERROR)
                .message(I18N.get("LOBBY_CHAT_ERROR"))
                .positiveButton(I18N.get("LOBBY_POPUP_OK"))
                .show(getChildFragmentManager(), FM_TAG_CHAT_ERROR);
    }

    @Override
    public void onAlertButtonClicked(int requestId, int buttonType, Bundle extras) {
        // Only the chat error alert is handled; other request ids are ignored.
        if (ALERT_ID_CHAT_ERROR == requestId) {
            presenter.onErrorClosed();
        }
    }
}
