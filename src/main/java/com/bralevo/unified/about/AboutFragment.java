/*
 * Shows the about screen's version, assets version and date. createPresenter gets the MiddleLayer
 * from the application and builds an AboutPresenter, which later calls showInfo with an AboutInfo.
 * onViewCreated reads middleLayer, which only createPresenter assigns, so createPresenter must
 * already have run by then. onViewCreated then styles the labels from the "screen_about:about"
 * config style and links the footer layout to the scroll view and app bar. The header is built
 * through the nested Builder.
 */
package com.bralevo.unified.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.lobby.model.AboutInfo;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.utils.StyleHelper;

public class AboutFragment extends HeaderFragment<AboutContract.Presenter, AboutContract.Navigator>
        implements AboutContract.View {

    public static final String LABEL_ABOUT_TEXT = "label:about_text";

    private static final String STYLE_CONFIG_TYPE = "screen_about:about";

    private TextView versionNumberView;
    private TextView assetsVersionView;
    private TextView componentsVersion;
    private TextView dateView;
    private AppBarLayout appBarLayout;
    private NestedScrollView nestedScrollView;
    private MiddleLayer middleLayer;
    private FooterCoordinatorLayout footerCoordinatorLayout;

    public AboutFragment() {
    }

    /**
     * The screen is built with a back button and without search.
     */
    public static AboutFragment newInstance() {
        return new Builder()
                .withBack()
                .noSearch()
                .build();
    }

    @Override
    protected AboutContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // A retained fragment keeps this instance and its fields when the activity is recreated,
        // so the presenter and middleLayer carry over.
        this.setRetainInstance(true);
        middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        return new AboutPresenter(this, navigator, middleLayer);
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks up the screen's style by the same config type that getConfigType returns to the
        // base class.
        Style screenStyle = middleLayer.getLobbyRepository().getCommonStyles()
                .getConfigStyle(STYLE_CONFIG_TYPE);

        headerView.addMode(1);
        headerView.setTitle(I18N.get("LOBBY_ABOUT_SCREEN_TITLE"));

        versionNumberView = (TextView) findViewById(R.id.version_number);
        assetsVersionView = (TextView) findViewById(R.id.assets_version);
        dateView = (TextView) findViewById(R.id.date);
        componentsVersion = (TextView) findViewById(R.id.componentsVersion);

        // One label style from the screen style is applied to all four text views, including
        // componentsVersion, which showInfo later hides.
        Style textStyle = screenStyle.getContentStyle(LABEL_ABOUT_TEXT);
        StyleHelper.applyLabelStyle(versionNumberView, textStyle);
        StyleHelper.applyLabelStyle(assetsVersionView, textStyle);
        StyleHelper.applyLabelStyle(dateView, textStyle);
        StyleHelper.applyLabelStyle(componentsVersion, textStyle);

        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        footerCoordinatorLayout = (FooterCoordinatorLayout) findViewById(R.id.footer_coordinator_layout);
        // The footer is given both the scroll view and the app bar it reacts to. Both are found
        // first, so neither is passed as null from a missing lookup in this method.
        footerCoordinatorLayout.setDependantChildView(nestedScrollView);
        footerCoordinatorLayout.setDependency(appBarLayout);
    }

    /**
     * Returns the scroll view's layout params, so it needs onViewCreated to have run first,
     * otherwise nestedScrollView is still null.
     */
    @Override
    protected ViewGroup.LayoutParams getDependencyLayoutParams() {
        return nestedScrollView.getLayoutParams();
    }

    @Override
    public String getScreenName() {
        return "about";
    }

    /**
     * Each line is a localized label followed by a value. With version name "1.2" and build number
     * "345", the first line reads "<label>: 1.2.345". componentsVersion is hidden, so only three
     * lines show.
     */
    @Override
    public void showInfo(AboutInfo aboutInfo) {
        versionNumberView.setText(String.format("%s: %s.%s",
                I18N.get("ABOUT_SCREEN_VERSION_NUMBER"),
                aboutInfo.getVersionName(),
                aboutInfo.getBuildNumber()));

        assetsVersionView.setText(String.format("%s: %s",
                I18N.get("ABOUT_SCREEN_ASSETS_VERSION"),
                aboutInfo.getAssetsVersion()));

        dateView.setText(String.format("%s: %s",
                I18N.get("ABOUT_SCREEN_DATE"),
                aboutInfo.getDate()));

        componentsVersion.setVisibility(View.GONE);
    }

    /**
     * Supplies a new AboutFragment to the base builder, which then applies the header options
     * chosen in newInstance.
     */
    public static class Builder extends HeaderFragment.Builder<AboutFragment> {

        @Override
        protected AboutFragment createFragment() {
            return new AboutFragment();
        }
    }
}
