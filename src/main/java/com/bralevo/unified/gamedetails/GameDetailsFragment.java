/*
 * Builds and runs the game details screen: a preview banner, a rounded game icon, title and
 * description, an info table with jackpot, lines and bet-per-line rows, a horizontal screenshot
 * strip, and download, play and favourite controls. The static factories pass the game and an
 * optional tour through a Builder into the fragment's argument bundle. createPresenter reads them
 * back, fetches the middle layer and creates the presenter, so onCreateView and onViewCreated rely
 * on it having already set gameInfo and middleLayer. Every element is styled from sub-styles of
 * one screen style config, and the presenter then drives the view through the contract's switchTo,
 * show and setGameIsAvailable calls while one onClick forwards button taps back to it.
 */
package com.bralevo.unified.gamedetails;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.layouts.Layouts;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.LobbyApplication;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.footer.FooterCoordinatorLayout;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.ProgressViewWithAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * One fragment acts as both the contract's View and the single click listener for every control,
 * so onClick tells the sources apart by comparing view identity.
 */
public class GameDetailsFragment extends HeaderFragment<GameDetailsContract.Presenter, GameDetailsContract.Navigator>
        implements GameDetailsContract.View, View.OnClickListener {

    /**
     * Public so the screen that opens this fragment can give its own view the same name for the
     * shared-element animation; onViewCreated assigns it to gameIcon.
     */
    public static final String SHARED_VIEW_TRANSITION_NAME = "gameDetailsFragmentGameIcon";

    /**
     * Top-level style key: getConfigType returns it and onCreateView uses it to fetch
     * gameInfoConfig, under which every other key in this class is looked up.
     */
    private static final String STYLE_CONFIG_TYPE = "screen_game_info:game_info";

    /**
     * Child style keys take the form "kind:id" and are looked up with
     * gameInfoConfig.getContentStyle.
     */
    private static final String STYLE_GAME_TITLE = "label:game_title";
    private static final String STYLE_GAME_DETAILED_TITLE = "label:game_detailed_title";
    private static final String STYLE_GAME_DESCRIPTION = "label:game_description";
    private static final String STYLE_GAME_INFO_LABEL = "label:game_info_label";
    private static final String STYLE_GAME_INFO_KEY = "label:game_info_key";
    private static final String STYLE_GAME_INFO_VALUE = "label:game_info_value";

    private static final String STYLE_DOWNLOAD_BUTTON = "button:download_button";
    private static final String STYLE_PLAY_FOR_FUN_BUTTON = "button:game_demo_button";
    private static final String STYLE_PLAY_NOW_BUTTON = "button:game_button";
    private static final String STYLE_GAME_NOT_AVAILABLE = "label:game_not_available_title";
    private static final String STYLE_FAVORITES_BUTTON = "button:favorites_button";
    private static final String STYLE_SEPARATOR = "separator:separator_view";

    /**
     * For the icon, preview and screenshot keys, resolveStyleImageUrl reads only the style's URL
     * and falls back to a fixed image key when that URL is absent.
     */
    private static final String STYLE_ICON_BACKGROUND = "imageview:icon_background";
    private static final String STYLE_ICON = "imageview:icon_image";
    private static final String STYLE_PREVIEW = "imageview:header_image";
    private static final String STYLE_SCREENSHOT_1 = "imageview:screenshot_image_1";
    private static final String STYLE_SCREENSHOT_2 = "imageview:screenshot_image_2";
    private static final String STYLE_SCREENSHOT_3 = "imageview:screenshot_image_3";

    /**
     * Looked up inside the screenshots_view style, not directly under gameInfoConfig.
     */
    private static final String STYLE_SCREENSHOTS_DIVIDER = "separator:screenshots_divider";

    public static final String SCREENSHOTS_CONTAINER = "view:screenshots_container";
    public static final String SCREENSHOTS_SCREENSHOTS_VIEW = "screenshots:screenshots_view";

    /**
     * Bundle keys shared by Builder.setupArgs, which writes them, and createPresenter, which reads
     * them.
     */
    private static final String KEY_GAME = "game";
    private static final String GAME_TOUR = "gameTour";

    /**
     * Set in createPresenter from the arguments; every later method reads it and passes it to the
     * presenter on clicks.
     */
    private LobbyGameInfo gameInfo;

    private MiddleLayer middleLayer;

    private View buttonsContainer;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;

    private View detailsPopup;

    private ImageView gameIcon;
    private View iconButtonLayout;

    private TextView gameIsUnavailableLabel;

    private AppCompatButton downloadButton;
    private AppCompatButton playDemoButton;
    private AppCompatButton playRealButton;

    private Style gameInfoConfig;

    private TextView jackpotLabel;
    private TextView jackpotValue;
    private View jackpotRow;

    private TextView betPerLineLabel;
    private TextView betPerLineValue;
    private View betPerLineRow;

    private TextView linesLabel;
    private TextView linesValue;
    private View linesRow;

    private View detailsTable;

    /**
     * All three separators start hidden in onViewCreated and only become visible when the matching
     * show method reveals its row.
     */
    private View tableSeparatorJackpot, tableSeparatorLines, tableSeparatorBetPerLine;

    private ProgressViewWithAnimation progressView;

    /**
     * Read from a resource flag in onViewCreated; the switchTo methods check it so that the star
     * stays hidden on builds without it.
     */
    private boolean showFavouriteStar;
    private ImageView favoriteIcon;

    /**
     * Dimmed layer shown over the download button while a download is running or paused; its
     * background is built in initDownloadButtonOverlay.
     */
    private View downloadButtonOverlay;

    /**
     * No tour is set here, so setupArgs stores null under GAME_TOUR and the presenter receives a
     * null tour.
     */
    public static GameDetailsFragment newInstance(LobbyGameInfo gameInfo) {
        return new GameDetailsFragment.Builder(gameInfo)
                .withBack()
                .noSearch()
                .build();
    }

    public static GameDetailsFragment newInstance(LobbyGameInfo gameInfo, GameTourModel gameTour) {
        return new GameDetailsFragment.Builder(gameInfo)
                .withGameTour(gameTour)
                .withBack()
                .noSearch()
                .build();
    }

    /**
     * Collects the game and an optional tour, then setupArgs writes them into the bundle that the
     * base builder attaches to the new fragment.
     */
    public static class Builder extends HeaderFragment.Builder<GameDetailsFragment> {

        private final LobbyGameInfo gameInfo;
        private GameTourModel gameTour;

        /**
         * Package-private, so callers outside the package go through the newInstance factories.
         */
        Builder(LobbyGameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }

        public Builder withGameTour(GameTourModel gameTour) {
            this.gameTour = gameTour;
            return this;
        }

        @Override
        protected void setupArgs(final Bundle args) {
            // The base arguments are written first; the two keys below are then added to the same
            // bundle.
            super.setupArgs(args);
            args.putParcelable(KEY_GAME, gameInfo);
            args.putParcelable(GAME_TOUR, gameTour);
        }

        @Override
        protected GameDetailsFragment createFragment() {
            return new GameDetailsFragment();
        }
    }

    /**
     * Reads back what setupArgs stored and caches middleLayer, which onCreateView and
     * onViewCreated both use without a null check. The application object must be a
     * LobbyApplication or the cast throws.
     */
    @Override
    protected GameDetailsContract.Presenter createPresenter(Bundle savedInstanceState) {
        gameInfo = getArguments().getParcelable(KEY_GAME);
        GameTourModel gameTour = getArguments().getParcelable(GAME_TOUR);
        middleLayer = ((LobbyApplication) getActivity().getApplication()).getMiddleLayer();
        return new GameDetailsPresenter(this, navigator, middleLayer, gameInfo, gameTour);
    }

    @Override
    protected MiddleLayer getMiddle() {
        return middleLayer;
    }

    @Override
    protected String getConfigType() {
        return STYLE_CONFIG_TYPE;
    }

    /**
     * Inflates the layout and styles the three action buttons; the rest of the wiring happens in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_game_details, container, false);

        LobbyRepository repository = middleLayer.getLobbyRepository();
        // Cached in a field because onViewCreated, initDownloadButtonOverlay and the show methods
        // all read child styles from it.
        gameInfoConfig = repository.getCommonStyles().getConfigStyle(STYLE_CONFIG_TYPE);

        downloadButton = (AppCompatButton) contentView.findViewById(R.id.download_btn);
        playRealButton = (AppCompatButton) contentView.findViewById(R.id.play_real_btn);
        playDemoButton = (AppCompatButton) contentView.findViewById(R.id.play_demo_btn);

        // Only the download button gets an icon padding offset; the two play buttons pass null.
        int downloadButtonIconPaddingOffset = getResources().
                getDimensionPixelSize(R.dimen.game_details_download_button_image_padding_left);
        Style downloadButtonStyle = gameInfoConfig.getContentStyle(STYLE_DOWNLOAD_BUTTON);
        Style playRealButtonStyle = gameInfoConfig.getContentStyle(STYLE_PLAY_NOW_BUTTON);
        Style playDemoButtonStyle = gameInfoConfig.getContentStyle(STYLE_PLAY_FOR_FUN_BUTTON);

        String downloadButtonText = I18N.get(downloadButtonStyle.getText());
        String playRealButtonText = I18N.get(playRealButtonStyle.getText());
        String playDemoButtonText = I18N.get(playDemoButtonStyle.getText());

        // Each wrapper carries the localized text, the optional padding and a callback that puts
        // that text on its button.
        StyleHelper.ButtonWrapper downloadButtonWrapper = new StyleHelper.ButtonWrapper(
                downloadButtonText, downloadButtonIconPaddingOffset, () -> downloadButton.setText(downloadButtonText));
        StyleHelper.ButtonWrapper playRealButtonWrapper = new StyleHelper.ButtonWrapper(
                playRealButtonText, null, () -> playRealButton.setText(playRealButtonText));
        StyleHelper.ButtonWrapper playDemoButtonWrapper = new StyleHelper.ButtonWrapper(
                playDemoButtonText, null, () -> playDemoButton.setText(playDemoButtonText));

        StyleHelper.applyButtonStyle(downloadButton, downloadButtonStyle, true, downloadButtonWrapper);
        StyleHelper.applyButtonStyle(playRealButton, playRealButtonStyle, true, playRealButtonWrapper);
        StyleHelper.applyButtonStyle(playDemoButton, playDemoButtonStyle, true, playDemoButtonWrapper);

        // All three buttons share this fragment as listener, and onClick decides what to do by
        // comparing identity.
        playDemoButton.setOnClickListener(this);
        playRealButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        return contentView;
    }

    /**
     * Binds the remaining views, loads images, builds the screenshot strip and the info table, and
     * sets scroll behaviour; the info rows and separators start hidden until the presenter
     * supplies data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Layouts layouts = middleLayer.getLayouts();
        Style iconBackgroundStyle = gameInfoConfig.getContentStyle(STYLE_ICON_BACKGROUND);

        headerView.addMode(1);
        headerView.setTitle(gameInfo.getName());

        appBarLayout = (AppBarLayout) findViewById(R.id.main_appbar);
        progressView = (ProgressViewWithAnimation) findViewById(R.id.progress);
        progressView.setOnClickListener(this);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        // Resets the scroll position to the top.
        scrollView.smoothScrollTo(0, 0);

        detailsPopup = findViewById(R.id.details_popup);
        // The popup view exists only in some layouts, so both uses are guarded by null checks.
        if (detailsPopup != null) {
            ViewCompat.setElevation(detailsPopup, AndroidUtils.dpToPixels(getContext(), 10));
        }

        ImageView gamePreviewBg = (ImageView) view.findViewById(R.id.game_preview_bg);
        if (gamePreviewBg != null) {
            // The banner height becomes screen width divided by the 30x10 tile ratio; for example,
            // a 1080 px width with a ratio of 3.0 would give 360 px.
            boolean calculatePreviewHeight = getResources().getBoolean(R.bool.gameInfoPreviewCalculateSize);
            if (calculatePreviewHeight) {
                float previewHeight = (float) (AndroidUtils.getScreenWidth() / IGameItemView.Type.TILE_30x10.ratio());
                gamePreviewBg.getLayoutParams().height = (int) previewHeight;
            }

            // Until the image arrives, the banner shows a centered placeholder on the placeholder
            // background color with the icon background style applied.
            StyleHelper.applyGameIconBackgroundColor(gamePreviewBg, (Properties) null, middleLayer.getLayouts().placeholderBackgroundColor());
            StyleHelper.applyViewStyle(gamePreviewBg, iconBackgroundStyle);
            gamePreviewBg.setScaleType(ImageView.ScaleType.CENTER);
            AndroidUtils.setPlaceholder(gamePreviewBg, layouts.placeHolderImage());

            // The image key is the style's URL when the style gives one, else "30x10"; getIcon
            // also takes the login state, which can lead to a different icon.
            String previewImageUrl = resolveStyleImageUrl(gameInfoConfig, STYLE_PREVIEW, "30x10");
            GlideImageProvider.ImageLoaderBuilder.forView(gamePreviewBg)
                    .path(gameInfo.getIcons().getIcon(previewImageUrl, middleLayer.getUserService().getUserState().isLoggedIn))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AndroidUtils.setPlaceholder(gamePreviewBg, layouts.placeHolderImage());
                            gamePreviewBg.setScaleType(ImageView.ScaleType.CENTER);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            gamePreviewBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    })
                    .build();
        }

        if (detailsPopup != null) {
            StyleHelper.applyViewStyle(detailsPopup, gameInfoConfig);
        }

        StyleHelper.applyViewStyle(scrollView, gameInfoConfig);

        // The placeholder background sits behind the game icon so that something shows while the
        // icon loads or if it fails.
        ImageView gameIconBackground = (ImageView) view.findViewById(R.id.placeholder_background);
        StyleHelper.applyViewStyle(gameIconBackground, gameInfoConfig.getContentStyle(STYLE_ICON_BACKGROUND));
        AndroidUtils.setPlaceholder(gameIconBackground, middleLayer.getLayouts().placeHolderImage());
        StyleHelper.applyGameIconBackgroundColor(gameIconBackground, (Properties) null, middleLayer.getLayouts().placeholderBackgroundColor());

        gameIcon = (ImageView) view.findViewById(R.id.game_icon);
        ViewCompat.setTransitionName(gameIcon, SHARED_VIEW_TRANSITION_NAME);

        // Icon key defaults to "10x10"; the load gets immediate priority and rounded corners sized
        // from a dimension resource.
        String iconImageUrl = resolveStyleImageUrl(gameInfoConfig, STYLE_ICON, "10x10");
        GlideImageProvider.ImageLoaderBuilder.forView(gameIcon)
                .path(gameInfo.getIcons().getIcon(iconImageUrl, middleLayer.getUserService().getUserState().isLoggedIn))
                .priority(Priority.IMMEDIATE)
                .radius((int) getContext().getResources().getDimension(R.dimen.phone_10dp_w))
                .build();

        // Details header
        TextView gameTitle = (TextView) view.findViewById(R.id.game_title);
        TextView gameDetailedTitle = (TextView) view.findViewById(R.id.game_detailed_title);
        TextView description = (TextView) view.findViewById(R.id.game_description);
        TextView gameInfoLabel = (TextView) view.findViewById(R.id.gameInfoLabel);
        // The text is set up front; setGameIsAvailable later decides whether this label is
        // visible.
        gameIsUnavailableLabel = (TextView) view.findViewById(R.id.gameIsUnavailableLabel);
        gameIsUnavailableLabel.setText(I18N.get("LOBBY_GAME_INFO_GAME_UNAVAILABLE"));

        StyleHelper.applyLabelStyle(gameTitle, gameInfoConfig.getContentStyle(STYLE_GAME_TITLE));
        StyleHelper.applyLabelStyle(gameDetailedTitle, gameInfoConfig.getContentStyle(STYLE_GAME_DETAILED_TITLE));
        StyleHelper.applyLabelStyle(description, gameInfoConfig.getContentStyle(STYLE_GAME_DESCRIPTION));
        StyleHelper.applyLabelStyle(gameInfoLabel, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_LABEL));
        // Falls back to the description style when the config has no style for the not-available
        // label.
        StyleHelper.applyLabelStyle(gameIsUnavailableLabel, gameInfoConfig.getContentStyle(STYLE_GAME_NOT_AVAILABLE) == null ?
                gameInfoConfig.getContentStyle(STYLE_GAME_DESCRIPTION) : gameInfoConfig.getContentStyle(STYLE_GAME_NOT_AVAILABLE));

        gameInfoLabel.setText(I18N.get("LOBBY_GAMEINFO_GAMEINFO_LABEL"));

        gameTitle.setText(gameInfo.getName());
        gameDetailedTitle.setText(gameInfo.getGameType());
        // TextUtils.isEmpty is true for both null and "", so in either case the description view
        // is removed from layout.
        if (!TextUtils.isEmpty(gameInfo.getDescription())) {
            description.setText(gameInfo.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        detailsTable = findViewById(R.id.details_table);

        // Each info row starts hidden; showGameJackpot, showGameLines and showGameBetPerLine
        // reveal it and style it on their first call.
        jackpotRow = findViewById(R.id.jackpot_row);
        jackpotLabel = (TextView) findViewById(R.id.jackpot);
        jackpotValue = (TextView) findViewById(R.id.jackpot_value);
        jackpotRow.setVisibility(View.GONE);

        linesRow = findViewById(R.id.lines_row);
        linesLabel = (TextView) findViewById(R.id.lines);
        linesValue = (TextView) findViewById(R.id.lines_value);
        linesRow.setVisibility(View.GONE);

        betPerLineRow = findViewById(R.id.bet_per_line_row);
        betPerLineLabel = (TextView) findViewById(R.id.bet_per_line);
        betPerLineValue = (TextView) findViewById(R.id.bet_per_line_value);
        betPerLineRow.setVisibility(View.GONE);

        buttonsContainer = findViewById(R.id.rl_buttons_container);
        iconButtonLayout = findViewById(R.id.icon_button_layout);

        RecyclerView screenshotsList = (RecyclerView) view.findViewById(R.id.screenshots_list);
        // Nested scrolling is turned off so that vertical gestures go to the enclosing
        // NestedScrollView while the list scrolls sideways.
        screenshotsList.setNestedScrollingEnabled(false);
        screenshotsList.setAdapter(new ScreenshotsAdapter(
                resolveScreenshotList(gameInfoConfig),
                layouts.placeHolderImage(),
                iconBackgroundStyle));
        screenshotsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The screenshots_view style must exist for this chain to work; only the divider style
        // inside it may be missing, in which case no dividers are added.
        Style dividerStyle = gameInfoConfig
                .getContentStyle(SCREENSHOTS_SCREENSHOTS_VIEW)
                .getContentStyle(STYLE_SCREENSHOTS_DIVIDER);
        if (dividerStyle != null) {
            StyleHelper.applyListDividers(screenshotsList, dividerStyle, 0, true);
        }

        Style screenshotsContainer = gameInfoConfig.getContentStyle(SCREENSHOTS_CONTAINER);
        if (screenshotsContainer != null) {
            StyleHelper.applyViewStyle(screenshotsList, screenshotsContainer);
        }

        showFavouriteStar = getResources().getBoolean(R.bool.showFavouriteStarOnGameDetails);
        favoriteIcon = (ImageView) findViewById(R.id.icon_favourite);

        // When the flag is off, the star's selection state, style and click listener are never
        // set, and the switchTo methods keep it hidden.
        if (showFavouriteStar) {
            favoriteIcon.setSelected(middleLayer.getGameLayer().isFavorite(gameInfo));
            StyleHelper.applyButtonStyle(favoriteIcon, gameInfoConfig.getContentStyle(STYLE_FAVORITES_BUTTON));
            favoriteIcon.setOnClickListener(this);
        }

        downloadButtonOverlay = findViewById(R.id.download_button_overlay);
        // onClick has no branch for the overlay, so a tap on it is taken without any action.
        downloadButtonOverlay.setOnClickListener(this);
        initDownloadButtonOverlay(
                gameInfoConfig.getContentStyle(STYLE_DOWNLOAD_BUTTON)
        );

        // The corner radius is a pixel dimension converted to dp and written into the style object
        // itself before the progress view applies it.
        Style progressStyle = gameInfoConfig.getContentStyle("loading_bar:progress_game_item_download");
        if (progressStyle != null) {
            progressStyle.setViewCornerRadius(AndroidUtils.pixelsToDp(getContext(), getResources().getDimensionPixelSize(R.dimen.game_details_game_icon_corner_radius)));
            progressView.applyStyle(progressStyle);
        }

        Style separatorStyle = gameInfoConfig.getContentStyle(STYLE_SEPARATOR);

        tableSeparatorJackpot = findViewById(R.id.jackpotSeparator);
        tableSeparatorLines = findViewById(R.id.linesSeparator);
        tableSeparatorBetPerLine = findViewById(R.id.betPerLineSeparator);
        // All separators start hidden. When a separator style exists they are styled but stay
        // hidden; the else branch only repeats the hiding. The show methods make each one visible
        // whether or not a style was applied.
        tableSeparatorJackpot.setVisibility(View.GONE);
        tableSeparatorLines.setVisibility(View.GONE);
        tableSeparatorBetPerLine.setVisibility(View.GONE);

        if (separatorStyle != null) {
            StyleHelper.applyViewStyle(tableSeparatorJackpot, separatorStyle);
            StyleHelper.applyViewStyle(tableSeparatorLines, separatorStyle);
            StyleHelper.applyViewStyle(tableSeparatorBetPerLine, separatorStyle);
        } else {
            tableSeparatorJackpot.setVisibility(View.GONE);
            tableSeparatorLines.setVisibility(View.GONE);
            tableSeparatorBetPerLine.setVisibility(View.GONE);
        }

        FooterCoordinatorLayout footerCoordinatorLayout = (FooterCoordinatorLayout) findViewById(R.id.footer_coordinator_layout);
        // The footer layout reacts to the app bar as its dependency and to the scroll view as the
        // child that depends on it.
        footerCoordinatorLayout.setDependantChildView(scrollView);
        footerCoordinatorLayout.setDependency(appBarLayout);

        // On tablets, landscape lets the sub-header scroll off and come back on any downward
        // scroll. Portrait sets only ENTER_ALWAYS, which does nothing without SCROLL in
        // AppBarLayout, so the sub-header stays put.
        if (AndroidUtils.isTablet(getContext())) {
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) subHeaderView.getLayoutParams();
            if (AndroidUtils.isLandscape(getContext())) {
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            } else {
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

            }
            subHeaderView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gives the overlay a dimmed background whose rounded corners match the download button, so it
     * lines up with the button's outline. With a null style the overlay keeps the background from
     * the layout.
     */
    private void initDownloadButtonOverlay(Style downloadButtonStyle) {
        if (downloadButtonStyle != null) {
            StateListDrawable background = new StateListDrawable();
            GradientDrawable defaultDownloadButtonOverlay = new GradientDrawable();
            defaultDownloadButtonOverlay.setColor(getResources().getColor(R.color.dimmed_view_color));
            // An empty state set matches every state, so this single drawable is used whether the
            // overlay is pressed or not.
            background.addState(new int[]{}, defaultDownloadButtonOverlay);
            downloadButtonOverlay.setBackground(background);
            // The radius in the style is in dp and is converted to pixels; each corner is rounded
            // only if the style flags it.
            StyleHelper.setCorners(
                    downloadButtonOverlay.getBackground(),
                    downloadButtonStyle.isRoundLeftTop(),
                    downloadButtonStyle.isRoundRightTop(),
                    downloadButtonStyle.isRoundRightBottom(),
                    downloadButtonStyle.isRoundLeftBottom(),
                    AndroidUtils.dpToPixels(getContext(), downloadButtonStyle.getViewCornerRadius()));
        }
    }

    @Override
    public String getScreenName() {
        return "game_info";
    }

    /**
     * Each state method sets the visibility of all six controls, so the presenter can switch
     * between states in any order without leftovers. Idle shows only the download button and, if
     * enabled, the favourite star.
     */
    @Override
    public void switchToIdleView() {
        favoriteIcon.setVisibility(showFavouriteStar ? View.VISIBLE : View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButtonOverlay.setVisibility(View.GONE);
        playRealButton.setVisibility(View.GONE);
        playDemoButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void switchToInstallingView() {
        favoriteIcon.setVisibility(View.GONE);
        downloadButtonOverlay.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        playRealButton.setVisibility(View.GONE);
        playDemoButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void switchToInstalledLoggedOutView(boolean demoModeSupported) {
        favoriteIcon.setVisibility(showFavouriteStar ? View.VISIBLE : View.GONE);
        playRealButton.setVisibility(View.VISIBLE);
        playDemoButton.setVisibility(demoModeSupported ? View.VISIBLE : View.GONE);
        downloadButtonOverlay.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void switchToInstalledLoggedInView(boolean demoModeSupported) {
        favoriteIcon.setVisibility(showFavouriteStar ? View.VISIBLE : View.GONE);
        playRealButton.setVisibility(View.VISIBLE);
        playDemoButton.setVisibility(demoModeSupported ? View.VISIBLE : View.GONE);
        downloadButtonOverlay.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(int progress) {
        favoriteIcon.setVisibility(View.GONE);
        downloadButtonOverlay.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        playRealButton.setVisibility(View.GONE);
        playDemoButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
    }

    @Override
    public void switchToPausedView(int progress) {
        favoriteIcon.setVisibility(View.GONE);
        downloadButtonOverlay.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
        playRealButton.setVisibility(View.GONE);
        playDemoButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(progress);
    }

    @Override
    public void switchToDeletingView() {
    }

    @Override
    public void scrollContentUp() {
        appBarLayout.setExpanded(true, true);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void showGameJackpot(String jackpot) {
        jackpotValue.setText(jackpot);
        if (jackpotRow.getVisibility() != View.VISIBLE) {
            StyleHelper.applyLabelStyle(jackpotLabel, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_KEY));
            StyleHelper.applyLabelStyle(jackpotValue, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_VALUE));
            jackpotLabel.setText(I18N.get("LOBBY_GAMEINFO_JACKPOT"));
            jackpotRow.setVisibility(View.VISIBLE);
            tableSeparatorJackpot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showGameLines(String lines) {
        linesValue.setText(lines);
        if (linesRow.getVisibility() != View.VISIBLE) {
            StyleHelper.applyLabelStyle(linesLabel, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_KEY));
            StyleHelper.applyLabelStyle(linesValue, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_VALUE));
            linesLabel.setText(I18N.get("LOBBY_GAMEINFO_LINES"));
            linesRow.setVisibility(View.VISIBLE);
            tableSeparatorLines.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showGameBetPerLine(String betPerLine) {
        betPerLineValue.setText(betPerLine);
        if (betPerLineRow.getVisibility() != View.VISIBLE) {
            StyleHelper.applyLabelStyle(betPerLineLabel, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_KEY));
            StyleHelper.applyLabelStyle(betPerLineValue, gameInfoConfig.getContentStyle(STYLE_GAME_INFO_VALUE));
            betPerLineLabel.setText(I18N.get("LOBBY_GAMEINFO_BETPERLINE"));
            betPerLineRow.setVisibility(View.VISIBLE);
            tableSeparatorBetPerLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setGameIsAvailable(boolean available) {
        gameIsUnavailableLabel.setVisibility(available ? View.GONE : View.VISIBLE);
        detailsTable.setVisibility(available ? View.VISIBLE : View.GONE);
        buttonsContainer.setVisibility(available ? View.VISIBLE : View.GONE);
        iconButtonLayout.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == playDemoButton) {
            presenter.onPlayForFunClicked(gameInfo, null);
        } else if (v == playRealButton) {
            presenter.onPlayForRealClicked(gameInfo, null);
        } else if (v == downloadButton) {
            presenter.downloadGame(gameInfo);
        } else if (v == favoriteIcon) {
            favoriteIcon.setSelected(!favoriteIcon.isSelected());
            presenter.onFavoriteClicked(gameInfo, favoriteIcon.isSelected());
        }
    }

    @Override
    public void showDownloadingError() {
        Toast.makeText(getActivity().getApplicationContext(), "Downloading error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the style's URL when the element style exists and has one, otherwise the default;
     * for example, a missing "imageview:icon_image" style makes the icon load with key "10x10".
     */
    private String resolveStyleImageUrl(Style configStyle, String elementId, String defaultImageUrl) {
        String resultUrl = defaultImageUrl;

        Style contentStyle = configStyle.getContentStyle(elementId);
        if (contentStyle != null) {
            String styleImageUrl = contentStyle.getUrl();
            if (styleImageUrl != null) {
                resultUrl = styleImageUrl;
            }
        }

        return resultUrl;
    }

    @Override
    protected ViewGroup.LayoutParams getDependencyLayoutParams() {
        return scrollView.getLayoutParams();
    }

    /**
     * Resolves three screenshot keys that default to "main", "bonus" and "big_win", turns each
     * into a URI for the current login state and skips nulls. The list keeps that order and can
     * hold zero to three entries.
     */
    private List<Uri> resolveScreenshotList(Style gameInfoConfig) {
        String screenshot1ImageUrl = resolveStyleImageUrl(gameInfoConfig, STYLE_SCREENSHOT_1, "main");
        String screenshot2ImageUrl = resolveStyleImageUrl(gameInfoConfig, STYLE_SCREENSHOT_2, "bonus");
        String screenshot3ImageUrl = resolveStyleImageUrl(gameInfoConfig, STYLE_SCREENSHOT_3, "big_win");

        List<Uri> screenshots = new ArrayList<>();
        Uri screen1 = gameInfo.getIcons().getIcon(screenshot1ImageUrl, middleLayer.getUserService().getUserState().isLoggedIn);
        if (screen1 != null) screenshots.add(screen1);

        Uri screen2 = gameInfo.getIcons().getIcon(screenshot2ImageUrl, middleLayer.getUserService().getUserState().isLoggedIn);
        if (screen2 != null) screenshots.add(screen2);

        Uri screen3 = gameInfo.getIcons().getIcon(screenshot3ImageUrl, middleLayer.getUserService().getUserState().isLoggedIn);
        if (screen3 != null) screenshots.add(screen3);

        return screenshots;
    }

    /**
     * True only when neither the 7-inch nor the 10-inch tablet resource flag is set.
     */
    private boolean isPhone() {
        boolean isTablet10 = getResources().getBoolean(R.bool.isTablet10);
        boolean isTablet7 = getResources().getBoolean(R.bool.isTablet7);
        return !isTablet7 && !isTablet10;
    }
}
