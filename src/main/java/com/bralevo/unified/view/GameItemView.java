/*
 * Shows one game tile in a category list and keeps it in step with the game's download, install
 * and jackpot state. newInstance inflates a layout chosen from the tile type and style, then
 * assigns middleLayer before applyStyle, because applyStyle reads the placeholder colour through
 * middleLayer. update binds a LobbyGameInfo, loads its icon and applies the current game state.
 * onAttachedToWindow opens Rx subscriptions for state, download progress and jackpot values, and
 * onDetachedFromWindow releases them and the images. onMeasure sizes the tile from the screen
 * width, the ancestors' margins and padding, and the column count.
 */
package com.bralevo.unified.view;

import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bralevo.game.download.GameState;
import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.layouts.Layouts;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.dialogs.dropdown.DropDownDialog;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.StyleHelper;

import rx.Subscription;

/**
 * View implementation for a game item - represents a tile view that is visible in category view.
 */

public class GameItemView extends RelativeLayout implements IGameItemView, GlideImageProvider.RecyclableView {

    /**
     * Keys passed to style.getContentStyle to fetch the sub-style for each child view of the tile.
     */
    public static final String CONTENT_BACKGROUND = "imageview:content_background";
    public static final String JACKPOT_BACKGROUND = "view:jackpot_background";
    public static final String JACKPOT_LABEL = "label:jackpot_label";
    public static final String DOWNLOADED = "imageview:downloaded";
    public static final String UPDATING = "imageview:updating";
    public static final String BUTTON_GAME_CHECKER_ID = "button:button_game_checker_id";
    public static final String FAVORITES = "button:favorites";
    public static final String COLOR_BACKGROUND = "color:background";
    public static final String SUGGESTED_LABEL = "button:suggested_label";
    public static final String GAME_TITLE = "label:game_title";
    /**
     * Chooses which default column count onMeasure compares against when it derives the aspect
     * ratio.
     */
    private String sectionId;
    /**
     * Number of tiles that share the usable screen width in onMeasure; it can be fractional
     * because it is parsed from a string resource as a float.
     */
    private float columns;
    /**
     * When non-null, its layout width is subtracted from the title width in onMeasure so the title
     * and the menu fit side by side.
     */
    protected View dotsMenu;
    private boolean wasMeasured = false;
    protected Style dotsMenuStyle;
    protected IMiddleLayer middleLayer;
    private boolean isEditMode;
    private IGameItemView.ICallback callback;
    private Style style;
    /**
     * When true, setFavoriteIconVisibility hides the favourite icon for games that are not
     * favourites, whatever visibility was asked for.
     */
    private boolean hideNotFavoritesIcon;

    /**
     * Inflates the layout for the tile type and style, then wires in the middle layer, style,
     * columns and section. The four square-ish tile types share the default layouts, TILE_30x10
     * has its own, and TILE_30x05 always uses the wide layout whatever the title and corner flags
     * say.
     */
    public static GameItemView newInstance(Context ctx, ViewGroup parent, Type type, Style style, IMiddleLayer middleLayer, float columns, String sectionId) {
        int layoutRes = -1;
        switch (type) {
            case TILE_10x10:
            case TILE_15x10:
            case TILE_20x10:
            case TILE_15x20:
                if (style.getProperties().isHideGameTitle()){
                    if (style.getProperties().isRoundedCorners()) {
                        layoutRes = R.layout.view_game_item_default_no_title_rounded;
                    } else {
                        layoutRes = R.layout.view_game_item_default_no_title;
                    }
                } else {
                    layoutRes = R.layout.view_game_item_default;
                }
                break;
            case TILE_30x10:
                if (style.getProperties().isHideGameTitle()){
                    if (style.getProperties().isRoundedCorners()) {
                        // A rounded 30x10 tile with no title reuses the default rounded no-title
                        // layout instead of a 30x10-specific one.
                        layoutRes = R.layout.view_game_item_default_no_title_rounded;
                    } else {
                        layoutRes = R.layout.view_game_item_tile_30x10_no_title;
                    }
                } else {
                    layoutRes = R.layout.view_game_item_tile_30x10;
                }
                break;
            case TILE_30x05:
                layoutRes = R.layout.view_game_item_wide;
                break;
            default:
                break;
        }

        // Inflation finishes onFinishInflate before returning, so the child view fields are set by
        // the time applyStyle runs below.
        GameItemView gameItemView = (GameItemView) LayoutInflater.from(ctx).inflate(layoutRes, parent, false);
        gameItemView.type = type;
        gameItemView.middleLayer = middleLayer;
        // Reads the shared "3_dots_menu" style from the common lobby styles, so the tile does not
        // need a style of its own for the menu.
        gameItemView.dotsMenuStyle = middleLayer.getLobbyRepository().getCommonStyles().getConfigStyle("3_dots_menu");
        // middleLayer must be assigned before this call because applyStyle reads the placeholder
        // background colour from it.
        gameItemView.applyStyle(style);
        gameItemView.columns = columns;
        gameItemView.sectionId = sectionId;
        return gameItemView;
    }

    /**
     * Uses the small-columns resource and the "grid_game:grid_layout_3" section.
     */
    public static GameItemView newInstance(Context ctx, ViewGroup parent, Type type, Style style, IMiddleLayer middleLayer) {
        return newInstance(ctx, parent, type, style, middleLayer, getDefaultColumnsCount(ctx), "grid_game:grid_layout_3");
    }

    public static GameItemView newInstance(Context ctx, ViewGroup parent, Type type, Style style, IMiddleLayer middleLayer, String sectionId) {
        return newInstance(ctx, parent, type, style, middleLayer, getDefaultColumnsCount(ctx, sectionId), sectionId);
    }

    /**
     * Only the "grid_game:grid_layout_5" and "grid_game:grid_layout_3_with_ratio" sections use the
     * layout_5 resource; every other id, null included, falls back to the small-columns value. The
     * resource text is parsed with Float.parseFloat, so a non-numeric value throws
     * NumberFormatException.
     */
    protected static float getDefaultColumnsCount(Context context, String sectionId) {
        if ("grid_game:grid_layout_5".equals(sectionId) || "grid_game:grid_layout_3_with_ratio".equals(sectionId)) {
            return Float.parseFloat(context.getResources().getString(R.string.open_category_layout_5));
        }
        return getDefaultColumnsCount(context);
    }

    protected static float getDefaultColumnsCount(Context context) {
        return Float.parseFloat(context.getResources().getString(R.string.opened_category_horizontal_scroll_small_columns));
    }

    /**
     * Replaced by newInstance and by update; also selects the icon size in getIconByType and the
     * aspect ratio in onMeasure.
     */
    protected Type type = Type.TILE_10x10;

    protected TextView title;
    /**
     * Nearest RecyclerView ancestor, found again on each attach; onMeasure grows its height when
     * it is shorter than this tile.
     */
    private RecyclerView parent;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.view_game_icon);
        iconBackground = (ImageView) findViewById(R.id.placeholder_background);
        iconContainer = findViewById(R.id.image_container);
        iconPlay = (ImageView) findViewById(R.id.view_game_icon_play);
        iconUpdating = (ImageView) findViewById(R.id.view_game_icon_updating);
        rippleView = findViewById(R.id.ripple_effect_button);
        iconFav = (ImageView) findViewById(R.id.view_game_icon_favourite);
        contentBackgroundView = findViewById(R.id.content_background_view);
        title = (TextView) findViewById(R.id.view_game_title);
        progressBar = (ProgressViewWithAnimation) findViewById(R.id.view_game_progress);
        jackpotView = findViewById(R.id.jackpot_view);
        jackpotValueTv = (TextView) findViewById(R.id.jackpot_value);
        suggestedGameLabel = (Button) findViewById(R.id.suggested_game_icon);
        selectedCheckBox = (ImageView) findViewById(R.id.game_select_checkbox);

        iconFav.setOnClickListener(onFavClickListener);
        rippleView.setOnTouchListener(selfTouchListener);
        selectedCheckBox.setOnClickListener(selectCheckboxListener);

        // State list animators exist only from API 21, so older devices get the checkbox without
        // the spring animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            selectedCheckBox.setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.xml.animate_spring));
        }
    }

    /**
     * Flips the selection first and then reports the new value, so the callback receives the state
     * that is now shown; no report is made when no callback is set.
     */
    private final View.OnClickListener onFavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            if (callback != null) {
                callback.onFavouritesToggle(gameInfo, v.isSelected());
            }
        }
    };

    /**
     * Ignores clicks while the game is downloading, installing, updating or installing an update.
     * In any other state it opens a DropDownDialog for this tile and marks the tile activated. The
     * view's context must be an Activity for the fragment manager lookup.
     */
    private final View.OnClickListener onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (getGameState()) {
                case Downloading:
                case Installing:
                case Updating:
                case InstallingUpdate:
                    return;
                default:
                    DropDownDialog dialog = new DropDownDialog();
                    dialog.setGameInfoWrapper(new DropDownDialog.GameInfoWrapper(GameItemView.this, gameInfo, callback));
                    dialog.showDialog(middleLayer, ((Activity) v.getContext()).getFragmentManager());
                    setActivated(true);
            }
        }
    };

    /**
     * Works through the selectedCheckBox field and not through v, because the touch listener calls
     * it with a null view in edit mode. callback is used without a null check, so setCallback must
     * run first.
     */
    private View.OnClickListener selectCheckboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedCheckBox.setSelected(!selectedCheckBox.isSelected());
            callback.selectClicked(GameItemView.this, gameInfo, selectedCheckBox.isSelected());
        }
    };

    private View rippleView;

    protected ImageView icon;
    private View iconContainer;
    private ImageView iconBackground;
    private ImageView iconPlay;
    private ImageView iconUpdating;
    private ImageView iconFav;
    private ImageView selectedCheckBox;
    private ProgressViewWithAnimation progressBar;
    private LobbyGameInfo gameInfo;
    private Button suggestedGameLabel;
    private TextView jackpotValueTv;
    private View jackpotView;
    private View contentBackgroundView;

    /**
     * Each is created on demand and released when the tile leaves the window; the download and
     * jackpot ones are also opened or closed on state changes.
     */
    private Subscription gameDownloadingSubscription;
    private Subscription jackpotEventsSubscription;
    private Subscription gameStateSubscription;

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the type and game and sets the icon's transition name so it can take part in a
     * shared-element transition. It then places the play icon, loads the artwork and refreshes the
     * state-dependent views. style and middleLayer must already be set.
     */
    public void update(LobbyGameInfo gameInfo, Type type, String transitionName) {
        this.type = type;
        this.gameInfo = gameInfo;
        ViewCompat.setTransitionName(icon, transitionName);
        if (title != null && !style.getProperties().isHideGameTitle()) {
            title.setText(gameInfo.getName());
        }
        if (suggestedGameLabel != null) {
            suggestedGameLabel.setVisibility(gameInfo.isSuggestedGame() ? VISIBLE : GONE);
        }
        // Same inset as applyStyle, so the play icon lines up with the icon margins when image
        // borders are on.
        int padding = 0;
        if (style.getProperties().hasImageBorders()) {
            padding = getResources().getDimensionPixelOffset(R.dimen.game_view_icon_padding);
        }
        // Bottom-right play icons use a square 31dp size; the top-left placement uses the separate
        // play icon width and height dimensions.
        if (gameInfo.isPlayIconBottomRight()) {
            LayoutParams paramsPlayIcon = new LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.phone_31dp_h), getContext().getResources().getDimensionPixelSize(R.dimen.phone_31dp_h));
            paramsPlayIcon.addRule(ALIGN_BOTTOM, R.id.image_container);
            paramsPlayIcon.addRule(ALIGN_RIGHT, R.id.image_container);
            paramsPlayIcon.setMargins(padding, padding, padding, padding);
            iconPlay.setLayoutParams(paramsPlayIcon);
        } else {
            LayoutParams paramsPlayIcon = new LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.play_icon_width), getContext().getResources().getDimensionPixelSize(R.dimen.play_icon_height));
            paramsPlayIcon.addRule(ALIGN_TOP, R.id.image_container);
            paramsPlayIcon.addRule(ALIGN_LEFT, R.id.image_container);
            paramsPlayIcon.setMargins(padding, padding, padding, padding);
            iconPlay.setLayoutParams(paramsPlayIcon);
        }

        Layouts layouts = middleLayer.getLayouts();

        // Loads the artwork that matches the current type and login state, with corners rounded by
        // the 3dp dimension.
        GlideImageProvider.ImageLoaderBuilder.forView(icon).path(getIconByType(gameInfo)).radius((int) getContext().getResources().getDimension(R.dimen.phone_3dp_w)).build();
        iconBackground.setImageResource(AndroidUtils.drawableByName(getContext(), layouts.placeHolderImage()));
        // Reads the live state from the game layer so a reused tile does not keep the visuals of
        // the game it showed before.
        onDownloadStateChanged(getGameState());
    }

    /**
     * A single-line title also halves the title height that onMeasure reserves.
     */
    public void setTitleSingleLine() {
        if (title != null) {
            title.setSingleLine(true);
            title.setMaxLines(1);
        }
    }

    @Override
    public void update(LobbyGameInfo gameInfo, String transitionName) {
        update(gameInfo, type, transitionName);
    }

    /**
     * Edit-mode binding: passes a null transition name and shows the selection checkbox only while
     * editing, with its checked state taken from the caller.
     */
    @Override
    public void update(LobbyGameInfo gameInfo, boolean editMode, boolean selected) {
        update(gameInfo, type, null);
        isEditMode = editMode;
        selectedCheckBox.setVisibility(isEditMode ? VISIBLE : GONE);
        selectedCheckBox.setSelected(selected);
    }

    @Override
    public void applyStyle(Style style) {
        this.style = style;
        Properties properties = style.getProperties();
        StyleHelper.applyViewStyle(this, style);
        // A configured pressed colour or a disabled ripple both remove the ripple background, so
        // the two pressed effects never stack.
        if (!TextUtils.isEmpty(properties.getBackgroundPressedColor()) || properties.isRippleDisabled()) {
            rippleView.setBackground(null);
        }

        StyleHelper.applyImageStyle(iconPlay, style.getContentStyle(DOWNLOADED));
        StyleHelper.applyImageStyle(iconUpdating, style.getContentStyle(UPDATING));
        StyleHelper.applyButtonStyle(iconFav, style.getContentStyle(FAVORITES));
        StyleHelper.applyButtonStyle(selectedCheckBox, style.getContentStyle(BUTTON_GAME_CHECKER_ID));
        if (style.getContentStyle(JACKPOT_BACKGROUND) != null) {
            StyleHelper.applyViewStyle(jackpotView, style.getContentStyle(JACKPOT_BACKGROUND));
        }
        if (style.getContentStyle(JACKPOT_LABEL) != null) {
            StyleHelper.applyLabelStyle(jackpotValueTv, style.getContentStyle(JACKPOT_LABEL));
        }
        if (contentBackgroundView != null) {
            StyleHelper.applyViewStyle(contentBackgroundView, style.getContentStyle(CONTENT_BACKGROUND));
        }
        if(suggestedGameLabel != null) {
            StyleHelper.applyButtonStyle(suggestedGameLabel, style.getContentStyle(SUGGESTED_LABEL));
            // The suggested label text always comes from the localisation table, whatever text the
            // style sets.
            suggestedGameLabel.setText(I18N.get("LOBBY_GAME_TILE_SUGGESTED_LABEL"));
        }
        if (title != null) {
            StyleHelper.applyLabelStyle(title, style.getContentStyle(GAME_TITLE));
        }
        StyleHelper.applyGameIconBackgroundColor(iconBackground, style.getProperties(), middleLayer.getLayouts().placeholderBackgroundColor());
        Style progressStyle = style.getContentStyle("loading_bar:progress_game_item_download");
        if (progressStyle != null) {
            // The progress bar takes the tile's corner radius so its overlay matches the rounded
            // corners. The style object itself is changed, so the radius stays on that shared
            // content style.
            progressStyle.setViewCornerRadius(style.getProperties().getCornerRadius());
            progressBar.applyStyle(progressStyle);
        }

        // With image borders on, icon, play icon and jackpot view are inset by the icon padding
        // dimension; the jackpot view keeps a zero bottom margin so it stays flush with the bottom
        // edge.
        int padding = 0;
        if (properties.hasImageBorders()) {
            padding = getResources().getDimensionPixelOffset(R.dimen.game_view_icon_padding);
        }
        String borderColor = properties.getGameItemBorderColor();
        if (borderColor != null) {
            StyleHelper.setViewBorderColor(this, R.dimen.phone_1dp_h, borderColor);
        }

        ((LayoutParams) icon.getLayoutParams()).setMargins(padding, padding, padding, padding);
        ((LayoutParams) iconPlay.getLayoutParams()).setMargins(padding, padding, padding, padding);
        ((LayoutParams) jackpotView.getLayoutParams()).setMargins(padding, padding, padding, 0);

        // setElevation only exists from API 21, hence the version check.
        if (properties != null && properties.isNoElevation() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0);
        }
    }

    @Override
    public View getTransitionView() {
        return icon;
    }

    @Override
    public void recycle() {


        GlideImageProvider glide = new GlideImageProvider();
        glide.recycleImage(iconPlay);
        glide.recycleImage(iconFav);
        glide.recycleImage(iconBackground);
        glide.recycleImage(iconUpdating);
        glide.recycleImage(icon);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) ((AndroidUtils.getScreenWidth() - getContainerOffset(getParent())) / columns)
                - ((ViewGroup.MarginLayoutParams) getLayoutParams()).rightMargin
                - ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.width = width;
        int titleHeight = (int) getContext().getResources().getDimension(R.dimen.game_item_view_title_height);
        // A single-line title needs only half of the two-line title height.
        if (title != null && title.getMaxLines() == 1) {
            titleHeight = titleHeight / 2;
        }
        if (style.getProperties().isHideGameTitle()){
            titleHeight = 0;
        }
        float aspectRatio;


        // TILE_30x10 is fixed at one third as tall as wide. Other types use columns divided by the
        // section's default: equal counts give a square, and more columns than the default give a
        // taller tile.
        if (type.equals(Type.TILE_30x10)) {
            aspectRatio =  1f/3f;
        } else {
            aspectRatio = columns / getDefaultColumnsCount(getContext(), sectionId);
        }
        int selfHeight = Math.round(width * aspectRatio);
        params.height = selfHeight + titleHeight;
        // The tile type's weight is the share of the tile width given to the image container.
        iconContainer.getLayoutParams().width = (int) (width * type.weight);
        iconContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        // The icon's own margins are taken out of its width, and its height follows from the same
        // aspect ratio.
        params.width = (int) (width * type.weight) - (params.leftMargin + params.rightMargin);
        params.height = Math.round(params.width * aspectRatio);
        if (!style.getProperties().isHideGameTitle()) {
            // Title width is the tile width less the tile's and the title's horizontal margins,
            // and less the dots menu width when there is one.
            params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
            params.height = titleHeight;
            params.width =
                    width - (((ViewGroup.MarginLayoutParams) getLayoutParams()).rightMargin + ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin
                            + params.leftMargin + params.rightMargin);
            if (dotsMenu != null) {
                title.getLayoutParams().width -= dotsMenu.getLayoutParams().width;
            }
        }
        // The superclass measures with the width and height set in the layout params above, so
        // children are measured inside the computed tile size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(((ViewGroup.MarginLayoutParams) getLayoutParams()).width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(((ViewGroup.MarginLayoutParams) getLayoutParams()).height, MeasureSpec.UNSPECIFIED));
        // The ripple overlay is stretched to the whole measured tile, then children are measured
        // again with AT_MOST so the overlay's new size is used.
        rippleView.getLayoutParams().width = getMeasuredWidth();
        rippleView.getLayoutParams().height = getMeasuredHeight();
        measureChildren(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        // Grows the enclosing RecyclerView so a tile taller than the list is not clipped; it never
        // shrinks it.
        if (parent != null && parent.getMeasuredHeight() < getMeasuredHeight()) {
            parent.getLayoutParams().height = getMeasuredHeight();
        }
    }

    /**
     * Climbs ancestors until the first RecyclerView, stopping at a non-View parent such as the
     * root. If none is found, parent keeps its earlier value.
     */
    public void findParent(View view) {
        if (view instanceof RecyclerView) {
            parent = (RecyclerView) view;
        } else {
            if (view.getParent() != null && view.getParent() instanceof View) {
                findParent((View) view.getParent());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Adds the horizontal margins (when the params are MarginLayoutParams) and the horizontal
     * padding of every View ancestor. Example: parent padding 8+8 inside a view with margins 12+12
     * gives 40, which onMeasure subtracts from the screen width.
     */
    private int getContainerOffset(ViewParent parent) {
        if (parent != null && parent instanceof View) {
            int width = 0;
            if (((View) parent).getLayoutParams() instanceof MarginLayoutParams) {
                width +=
                        ((MarginLayoutParams) ((View) parent).getLayoutParams()).leftMargin
                                + ((MarginLayoutParams) ((View) parent).getLayoutParams()).rightMargin;
            }
            width += ((View) parent).getPaddingLeft() + ((View) parent).getPaddingRight();
            width += getContainerOffset(parent.getParent());
            return width;
        }
        return 0;
    }

    /**
     * Picks the icon size for the tile type, in the variant for the current login state.
     * TILE_30x05 shares the 30x10 icon, and a type not listed yields Uri.EMPTY.
     */
    private Uri getIconByType(LobbyGameInfo gameInfo) {
        Uri icon = Uri.EMPTY;
        switch (type) {
            case TILE_10x10:
                icon = gameInfo.getIcons().getIcon10x10(middleLayer.getUserService().getUserState().isLoggedIn);
                break;
            case TILE_15x10:
                icon = gameInfo.getIcons().getIcon15x10(middleLayer.getUserService().getUserState().isLoggedIn);
                break;
            case TILE_20x10:
                icon = gameInfo.getIcons().getIcon20x10(middleLayer.getUserService().getUserState().isLoggedIn);
                break;
            case TILE_15x20:
                icon = gameInfo.getIcons().getIcon15x20(middleLayer.getUserService().getUserState().isLoggedIn);
                break;
            case TILE_30x10:
                icon = gameInfo.getIcons().getIcon30x10(middleLayer.getUserService().getUserState().isLoggedIn);
                break;
            case TILE_30x05:
                icon = gameInfo.getIcons().getIcon30x10(middleLayer.getUserService().getUserState().isLoggedIn);
                break;
        }
        return icon;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tile may be attached under a different list after reuse, so the RecyclerView
        // ancestor is looked up on each attach.
        findParent(this);
        if (gameInfo != null) {
            // We need to update view in case its state changed
            // while it wasn't on screen.
            onDownloadStateChanged(getGameState());
            // The event payload is ignored; each event re-reads this game's state, so changes to
            // other games also trigger a refresh of this tile.
            gameStateSubscription = RxBridge.create(middleLayer.getGameLayer().getGameStateObservable()).
                    subscribe(e -> onDownloadStateChanged(getGameState()), Throwable::printStackTrace);

            subscribeToJackpotEvents();

            // recycle() cleared the image on detach, so the icon is loaded again at IMMEDIATE
            // priority to fill visible tiles first.
            GlideImageProvider.ImageLoaderBuilder.forView(icon).priority(Priority.IMMEDIATE).path(getIconByType(gameInfo))
                    .radius((int) getContext().getResources().getDimension(R.dimen.phone_3dp_w)).build();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Subscriptions are released only when a game is bound, which matches onAttachedToWindow
        // creating them only in that case.
        super.onDetachedFromWindow();
        if (gameInfo != null) {
            gameStateSubscription.unsubscribe();
            unsubscribeFromGameDownloading();
            unsubscribeFromJackpotEvents();
        }
        recycle();
    }

    /**
     * Idle states (checking or waiting for update): favourite and ripple shown, progress hidden,
     * the updating badge in place of the play icon, and jackpot updates resumed.
     */
    private void switchToCheckingUpdate() {
        setFavoriteIconVisibility(VISIBLE);
        progressBar.setVisibility(View.GONE);
        rippleView.setVisibility(VISIBLE);
        iconPlay.setVisibility(View.GONE);
        iconUpdating.setVisibility(View.VISIBLE);
        subscribeToJackpotEvents();
    }

    /**
     * Busy states hide the favourite icon and the ripple, show the progress bar and stop jackpot
     * updates, which also hides the jackpot view.
     */
    private void switchToUpdating() {
        setFavoriteIconVisibility(GONE);
        progressBar.setVisibility(View.VISIBLE);
        rippleView.setVisibility(GONE);
        iconPlay.setVisibility(View.GONE);
        iconUpdating.setVisibility(View.VISIBLE);
        unsubscribeFromJackpotEvents();
    }

    private void switchToDownloading() {
        setFavoriteIconVisibility(GONE);
        progressBar.setVisibility(View.VISIBLE);
        rippleView.setVisibility(GONE);
        iconPlay.setVisibility(View.GONE);
        iconUpdating.setVisibility(View.GONE);
        unsubscribeFromJackpotEvents();
    }

    private void switchToInstalling() {
        setFavoriteIconVisibility(GONE);
        progressBar.setVisibility(View.VISIBLE);
        rippleView.setVisibility(GONE);
        iconPlay.setVisibility(View.GONE);
        // Installing and InstallingUpdate share this method; only InstallingUpdate shows the
        // updating badge.
        iconUpdating.setVisibility(getGameState() == GameState.InstallingUpdate ? View.VISIBLE : View.GONE);
        unsubscribeFromJackpotEvents();
    }

    private void switchToPaused() {
        setFavoriteIconVisibility(GONE);
        progressBar.setVisibility(View.VISIBLE);
        rippleView.setVisibility(GONE);
        iconPlay.setVisibility(View.GONE);
        iconUpdating.setVisibility(View.GONE);
        unsubscribeFromJackpotEvents();
    }

    /**
     * Used for Installed and for every state not listed in onDownloadStateChanged; the play icon
     * appears only when the game is Installed.
     */
    private void switchToDownloaded() {
        setFavoriteIconVisibility(VISIBLE);
        progressBar.setVisibility(View.GONE);
        rippleView.setVisibility(VISIBLE);
        GameState gameState = getGameState();
        if (gameState == GameState.Installed) {
            iconPlay.setVisibility(View.VISIBLE);
        } else {
            iconPlay.setVisibility(View.GONE);
        }
        iconUpdating.setVisibility(View.GONE);
        subscribeToJackpotEvents();
    }

    /**
     * Looked up from the game layer on every call and not cached, so callers always see the
     * current state.
     */
    private GameState getGameState() {
        return middleLayer.getGameLayer().getGameState(gameInfo);
    }

    /**
     * Reads the progress once, sets the favourite selection, then switches the view set for the
     * state. Progress is pushed only for states that show the bar. Example: Paused at 40 shows the
     * bar at 40 with the favourite icon hidden.
     */
    private void onDownloadStateChanged(GameState gameState) {
        int progress = middleLayer.getGameLayer().getGameDownloadingProgress(gameInfo);
        setFavoriteIconState();
        switch (gameState) {
            case Downloading:
                switchToDownloading();
                progressBar.setProgress(progress);
                break;
            case Installing:
            case InstallingUpdate:
                switchToInstalling();
                progressBar.setProgress(progress);
                break;
            case Updating:
                switchToUpdating();
                progressBar.setProgress(progress);
                break;
            case CheckingUpdate:
            case WaitingForUpdate:
                switchToCheckingUpdate();
                break;
            case Paused:
                switchToPaused();
                progressBar.setProgress(progress);
                break;
            case Installed:
                switchToDownloaded();
                break;
            default:
                switchToDownloaded();
        }
        // When download controls are not clickable, the progress bar stops taking clicks and the
        // ripple is shown again even in busy states, so taps reach the tile's touch listener.
        if (!middleLayer.getLobbyRepository().getFeatureConfig().areDownloadControlsClickable()) {
            progressBar.setClickable(false);
            progressBar.setFocusable(false);
            rippleView.setVisibility(VISIBLE);
        }
        // Runs last so the progress stream follows the state just applied.
        checkGameDownloadingSubscription(gameState);
    }

    /**
     * Only Downloading, Updating and Paused stream live progress; any other state closes the
     * stream.
     */
    private void checkGameDownloadingSubscription(GameState gameState) {
        switch (gameState) {
            case Downloading:
            case Updating:
            case Paused:
                subscribeToGameDownloading();
                break;
            default:
                unsubscribeFromGameDownloading();
        }
    }

    private void subscribeToGameDownloading() {
        // The guard stops a second subscription when the state is re-applied, for example on each
        // state event while downloading.
        if (gameDownloadingSubscription == null || gameDownloadingSubscription.isUnsubscribed()) {
            gameDownloadingSubscription = RxBridge.create(middleLayer.getGameLayer().getGameDownloadProgressObservable(gameInfo)).
                    subscribe(e -> progressBar.setProgress(e.percentageProgress),
                            Throwable::printStackTrace);
        }
    }

    private void unsubscribeFromGameDownloading() {
        if ((gameDownloadingSubscription != null) && !gameDownloadingSubscription.isUnsubscribed()) {
            gameDownloadingSubscription.unsubscribe();
        }
    }

    private void subscribeToJackpotEvents() {
        // The jackpot view becomes visible only when the first value arrives, so games with no
        // jackpot keep it hidden.
        if (jackpotEventsSubscription == null || jackpotEventsSubscription.isUnsubscribed()) {
            jackpotEventsSubscription = RxBridge.create(middleLayer.getGameLayer().
                    getSimpleGameJackpotObservable(gameInfo)).
                    subscribe(jackpotValue -> {
                        jackpotView.setVisibility(VISIBLE);
                        jackpotValueTv.setText(jackpotValue);
                    }, Throwable::printStackTrace);
        }
    }

    private void unsubscribeFromJackpotEvents() {
        // INVISIBLE keeps the jackpot view's space in the layout while it is hidden.
        jackpotView.setVisibility(INVISIBLE);
        if ((jackpotEventsSubscription != null) && !jackpotEventsSubscription.isUnsubscribed()) {
            jackpotEventsSubscription.unsubscribe();
        }
    }

    private void setFavoriteIconState() {
        iconFav.setSelected(
                middleLayer.getGameLayer().isFavorite(gameInfo));
    }

    private void setFavoriteIconVisibility(int visibility) {
        // Favourite status is re-read from the game layer each time, so a toggle shows up at the
        // next state change.
        if (hideNotFavoritesIcon
                && !middleLayer.getGameLayer().isFavorite(gameInfo)) {
            iconFav.setVisibility(GONE);
        } else {
            iconFav.setVisibility(visibility);
        }
    }

    /**
     * Returns false for every action so the touched view's own touch handling still runs. A tap
     * (UP) selects in edit mode and opens the game otherwise, and only when a callback is set.
     * CANCEL just clears the pressed look.
     */
    private final OnTouchListener selfTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressedState(true);
                    break;
                case MotionEvent.ACTION_UP:
                    if (callback != null) {
                        if (isEditMode) {
                            selectCheckboxListener.onClick(null);
                        } else {
                            callback.onItemClicked(gameInfo, GameItemView.this);
                        }
                    }
                    setPressedState(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressedState(false);
                    break;
                default:
                    return false;
            }
            return false;
        }

    };

    /**
     * Passes the pressed state down to the icons and title so their pressed drawables and colours
     * change with the tile.
     */
    private void setPressedState(boolean isPressed) {
        setPressed(isPressed);
        iconPlay.setPressed(isPressed);
        iconUpdating.setPressed(isPressed);
        if(title != null) {
            title.setPressed(isPressed);
        }
    }

    public void setFavoritesClickable(boolean clickable) {
        iconFav.setClickable(clickable);
    }

    /**
     * Only stores the flag; the icon changes at the next setFavoriteIconVisibility call, which
     * happens on the next state refresh.
     */
    public void hideNotFavoritesIcon(boolean hideNotFavoritesIcon) {
        this.hideNotFavoritesIcon = hideNotFavoritesIcon;
    }
}
