/*
 * Drives the update screen from the intent extras and the update manager's event stream. Pressing
 * update either opens a store page or subscribes to the manager's update stream, whose events move
 * a progress bar. A download flag survives recreation through saved state so that onResume
 * subscribes again, while onPause always drops the subscription. The result starts as canceled and
 * becomes OK only where the start may go on: a skipped optional update, an optional store update,
 * or no update left to install.
 */
package com.bralevo.unified.update;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.update.UpdateEvent;
import com.bralevo.middle.update.UpdateManager;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Tells the player that a new version of the app exists. "Update" downloads and installs the new
 * package through the update manager, or opens the store page for a Play Store build. An optional
 * update can be skipped with "Later" or Back, which returns RESULT_OK so the start goes on; leaving
 * a forced update returns RESULT_CANCELED and the app closes.
 * <p>
 * Extras: "is_force", "is_google_play" and "update_google_play_url_from_json" (the store page
 * named by the licensee config, optional).
 */
public class UpdateActivity extends AppCompatActivity {

    private static final String LOG_TAG = UpdateActivity.class.getSimpleName();

    public static final String EXTRA_IS_FORCE = "is_force";
    public static final String EXTRA_IS_GOOGLE_PLAY = "is_google_play";
    public static final String EXTRA_GOOGLE_PLAY_URL = "update_google_play_url_from_json";

    /**
     * Store link used when no store page extra is given; it is completed with this app's package
     * name.
     */
    private static final String MARKET_URL = "market://details?id=";
    private static final String STATE_DOWNLOADING = "downloading";

    private boolean isForce;
    private boolean isGooglePlay;
    /**
     * True from the tap on update until the stream completes, fails or reports the store case;
     * saved in the instance state.
     */
    private boolean downloading;

    private TextView messageView;
    private TextView errorView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button updateButton;
    private Button laterButton;

    /**
     * Non-null only while subscribed; it also serves as the guard against subscribing twice.
     */
    private Disposable updateDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        isForce = getIntent().getBooleanExtra(EXTRA_IS_FORCE, false);
        isGooglePlay = getIntent().getBooleanExtra(EXTRA_IS_GOOGLE_PLAY, false);
        // Read from saved state only; a fresh start always begins with no download.
        downloading = savedInstanceState != null && savedInstanceState.getBoolean(STATE_DOWNLOADING);
        // Set up front so that any exit not routed through continueWithoutUpdate or the no-update
        // case reports canceled.
        setResult(Activity.RESULT_CANCELED);

        TextView title = findViewById(R.id.update_title);
        title.setText(I18N.get("LOBBY_UPDATE_TITLE"));
        messageView = findViewById(R.id.update_message);
        messageView.setText(I18N.get(isForce ? "LOBBY_UPDATE_FORCE_MESSAGE" : "LOBBY_UPDATE_OPTIONAL_MESSAGE"));
        errorView = findViewById(R.id.update_error);
        progressText = findViewById(R.id.update_progress_text);
        progressBar = findViewById(R.id.update_progress);

        updateButton = findViewById(R.id.update_button);
        updateButton.setText(I18N.get("LOBBY_UPDATE_BUTTON_UPDATE"));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateClicked();
            }
        });

        laterButton = findViewById(R.id.update_later_button);
        laterButton.setText(I18N.get("LOBBY_UPDATE_BUTTON_LATER"));
        // A forced update offers no way to skip it.
        laterButton.setVisibility(isForce ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueWithoutUpdate();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download started before the screen was recreated is followed again.
        if (downloading || getMiddleLayer().getUpdateManager().isUpdateActive()) {
            observeUpdate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The subscription is dropped while paused, but the download flag stays set, so the next
        // onResume subscribes again.
        if (updateDisposable != null) {
            updateDisposable.dispose();
            updateDisposable = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_DOWNLOADING, downloading);
    }

    @Override
    public void onBackPressed() {
        if (isForce) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            continueWithoutUpdate();
        }
    }

    private MiddleLayer getMiddleLayer() {
        return ((LobbyApplication) getApplication()).getMiddleLayer();
    }

    private void onUpdateClicked() {
        errorView.setVisibility(View.GONE);
        if (isGooglePlay) {
            String storeUrl = getIntent().getStringExtra(EXTRA_GOOGLE_PLAY_URL);
            // The extra wins when it is not empty; otherwise this app's store page is built from
            // MARKET_URL.
            AndroidUtils.openInGooglePlay(this, TextUtils.isEmpty(storeUrl) ? MARKET_URL + getPackageName() : storeUrl);
            // A forced update keeps the screen open after the store opens, so the start cannot go
            // on without installing.
            if (!isForce) {
                continueWithoutUpdate();
            }
        } else {
            // Marked before subscribing so that a pause before the first event still brings the
            // download view back on resume.
            downloading = true;
            observeUpdate();
        }
    }

    private void observeUpdate() {
        // Already subscribed: a second subscription would duplicate the event handling.
        if (updateDisposable != null) {
            return;
        }
        // Shows zero and disables both buttons until the stream reports an end or an error.
        showProgress(0);
        // Events are moved to the main thread because the handlers touch views; completion is
        // handled the same way as the end of a download.
        updateDisposable = getMiddleLayer().getUpdateManager().update()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUpdateEvent, this::onUpdateError, this::onUpdateDownloaded);
    }

    private void onUpdateEvent(UpdateEvent event) {
        switch (event.getType()) {
            case DOWNLOAD_BEGIN:
                showProgress(0);
                break;
            case DOWNLOAD_PROGRESS:
                // Progress goes straight to the bar and the text, e.g. 42 shows as 42%.
                showProgress(event.getProgress());
                break;
            case DOWNLOAD_END:
                showProgress(100);
                // The manager starts the installer right after this event, only while this screen
                // still listens, and then completes.
                onUpdateDownloaded();
                break;
            case EMPTY:
                // The store page was opened instead of a download.
                downloading = false;
                hideProgress();
                if (!isForce) {
                    continueWithoutUpdate();
                }
                break;
        }
    }

    /**
     * The installer of the downloaded package has been started; the screen stays until the app is
     * replaced.
     */
    private void onUpdateDownloaded() {
        downloading = false;
        // The disposable is cleared rather than disposed, so a later observeUpdate may subscribe
        // again.
        updateDisposable = null;
        messageView.setText(I18N.get("LOBBY_UPDATE_INSTALLING_MESSAGE"));
        // Only update is re-enabled; later stays disabled from showProgress.
        updateButton.setEnabled(true);
    }

    private void onUpdateError(Throwable throwable) {
        downloading = false;
        updateDisposable = null;
        hideProgress();
        if (throwable instanceof UpdateManager.NoUpdateAvailableException) {
            // Nothing to download any more, so the app can go on.
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // Other failures leave the screen up with the error text; hideProgress has re-enabled the
        // buttons so update can be tried again.
        Logger.e(LOG_TAG, "Update failed", throwable);
        errorView.setText(I18N.get("LOBBY_UPDATE_ERROR_MESSAGE"));
        errorView.setVisibility(View.VISIBLE);
    }

    private void showProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
        updateButton.setEnabled(false);
        laterButton.setEnabled(false);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        updateButton.setEnabled(true);
        laterButton.setEnabled(true);
    }

    private void continueWithoutUpdate() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
