/*
 * Shows the closing screen of a game tour, with a styled background and an OK button. onCreate
 * builds the presenter from the tour model passed in the intent. It then loads the background and
 * button styles from the lobby style config and forwards the OK click to the presenter. The
 * presenter ends the screen through close.
 */
package com.bralevo.unified.gametour;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

public class GameTourFinishActivity extends AppCompatActivity implements GameTourFinishContract.View {

    /**
     * Intent extra key; onCreate reads the tour model from it with getParcelableExtra.
     */
    public static final String GAME_TOUR_KEY = "gameTour";
    private GameTourFinishContract.Presenter presenter;
    private ImageView background;
    private MiddleLayer middleLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tour_finish);
        // middleLayer is needed both for the style lookup below and later by close.
        middleLayer = ((LobbyApplication) getApplication()).getMiddleLayer();
        background = (ImageView) findViewById(R.id.background);
        presenter = new GameTourFinishPresenter(this, getIntent().getParcelableExtra(GAME_TOUR_KEY));

        // The result stays "canceled" unless something else sets a different one; nothing in this
        // class does.
        setResult(Activity.RESULT_CANCELED);

        Button okButton = (Button) findViewById(R.id.ok_btn);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.okButtonClicked();
            }
        });

        Style commonStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle("screen_game_tour_finish:game_tour_finish_screen");
        Style contentStyle = commonStyle.getContentStyle("view:background");

        // The background image URL is picked by the current orientation and resolved through
        // StyleHelper before Glide loads it.
        if (AndroidUtils.isLandscape(this)) {
            new GlideImageProvider().setImageURI(background, Uri.parse(StyleHelper.resolveImageUrl(this,contentStyle.getProperties().getBackgroundImageLandscape())));
        } else {
            new GlideImageProvider().setImageURI(background, Uri.parse(StyleHelper.resolveImageUrl(this,contentStyle.getProperties().getBackgroundImagePortrait())));
        }

        StyleHelper.applyButtonStyle(okButton, commonStyle.getContentStyle("button:ok_button"));
        okButton.setText(I18N.get("LOBBY_BUTTON_OK"));
    }


    @Override
    public void showGameTour(GameTourModel gameTourModel) {
        //do nothing
    }

    @Override
    public void close() {
        // Finishes this activity after its exit transition and then asks the lobby to show the
        // main screen.
        supportFinishAfterTransition();
        middleLayer.getLobby().showMainScreen(this);
    }

}
