/*
 * Shows one promotion banner card: image, name, description, action button, a more-info link and,
 * for app promotions, a download progress bar. newInstance picks the layout by banner type and
 * injects the style and middle layer, which update() reads, so they must be set before update is
 * called. update binds a BannerInfo. It loads the image through Glide and reports success or
 * failure to analytics. For an OpenApp action whose app is not installed or downloaded, it
 * registers downloadServiceListener, which copies progress and state changes of the matching
 * DownloadItem onto the progress view through a Handler. Card clicks and a finished download both
 * report the promotion to the BannerViewListener, and detaching removes the download listener.
 */
package com.bralevo.unified.view.bannerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bralevo.middle.IMiddleLayer;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.downloadmanager.DownloadService;
import com.bralevo.middle.lobby.model.promotions.BannerInfo;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.utils.GlideImageProvider;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.utils.Utils;
import com.bralevo.unified.view.ProgressViewWithAnimation;

public class BannerItemView extends RelativeLayout implements View.OnClickListener, GlideImageProvider.RecyclableView {

    /**
     * Content-style keys looked up in the card style by update.
     */
    public static final String PROMOTION_NAME="promotion_name";
    public static final String JOIN_NOW="button:join_now";
    public static final String MORE_INFO="label:more_info";
    public static final String PROMOTION_DESCRIPTION = "promotion_description";
    public static final String ICON_BACKGROUND = "icon_background";

    private ImageView image;
    private TextView promotionName;
    private TextView promotionDescription;
    private TextView backgroundLabel;
    private AppCompatButton actionBtn;
    private TextView moreInfo;
    private ImageView background;
    private View separator;

    private Style style;
    private IMiddleLayer middleLayer;
    private BannerViewListener bannerClickListener;
    private BannerInfo bannerInfo;

    private ProgressViewWithAnimation progressView;
    /**
     * The download tracked by this card. Listener callbacks are compared to it with equals, so
     * events for other downloads are ignored.
     */
    DownloadItem downloadItem;
    /**
     * Created with the looper of the thread that builds the view, and listener callbacks post
     * through it so the view changes run on that thread.
     */
    Handler handler = new Handler();

    public BannerItemView(Context context) {
        super(context);
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the listener that update registers for OpenApp promotions, so the download
        // manager stops calling into a detached view.
        DownloadManager.Companion.get().removeListener(downloadServiceListener);
    }

    /**
     * Promotion3 and Promotion4 get their own layouts, and every other type uses view_banner_item.
     * The layout root must be a BannerItemView for the cast. It is inflated without attaching, so
     * the caller adds it to the parent.
     */
    public static BannerItemView newInstance(Context context, ViewGroup parent, BannerViewType bannerViewType, Style style,
                                             IMiddleLayer middleLayer) {
        int layout;
        switch (bannerViewType) {
            case Promotion3:
                layout = R.layout.view_banner_item_3;
                break;
            case Promotion4:
                layout = R.layout.view_banner_item_with_popup;
                break;
            default:
                layout = R.layout.view_banner_item;
                break;
        }
        BannerItemView bannerItemView = (BannerItemView) LayoutInflater.from(context).inflate(layout, parent, false);
        bannerItemView.setStyle(style);
        bannerItemView.setMiddleLayer(middleLayer);
        return bannerItemView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // update null-checks only backgroundLabel and promotionDescription, so every other id
        // looked up here must exist in each banner layout.
        progressView = findViewById(R.id.view_game_progress);
        image = findViewById(R.id.promotion_image);
        actionBtn = findViewById(R.id.action_button);
        actionBtn.setText(I18N.get("LOBBY_PROMOTION_ACTION_BUTTON_TEXT_JOIN_NOW"));
        // The action button and the clickable area share onClick, so both report the same
        // promotion.
        actionBtn.setOnClickListener(this);
        background = findViewById(R.id.placeholder_background);
        findViewById(R.id.clickable_area).setOnClickListener(this);
        promotionName = findViewById(R.id.promotion_name);
        promotionDescription = findViewById(R.id.promotion_description);
        backgroundLabel = findViewById(R.id.background_label);
        moreInfo = findViewById(R.id.more_info);
        moreInfo.setText(I18N.get("LOBBY_PROMOTION_ACTION_BUTTON_TEXT_MORE_INFO"));
        separator = findViewById(R.id.separator);
    }

    /**
     * Requires style and middleLayer to be set, as newInstance does. A later call on the same view
     * rebinds it, and the more-info listener and progress state are reset to match the new item.
     */
    public void update(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
        PromotionItem promotionItem = bannerInfo.getPromotionItem();
        Uri uri = Uri.parse(StyleHelper.resolveImageUrlNoDpi(promotionItem.getImage()));
        // The placeholder and its background colour go on the background view, separate from the
        // image that Glide loads.
        AndroidUtils.setPlaceholder(background, middleLayer.getLayouts().placeHolderImage());
        StyleHelper.applyGameIconBackgroundColor(background, (Properties) null, middleLayer.getLayouts().placeholderBackgroundColor());
        GlideImageProvider.ImageLoaderBuilder.forView(image)
                .path(uri)
                .radius(AndroidUtils.dpToPixels(getContext(), style.getProperties().getCornerRadius()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AndroidUtils.getIpAdress(uri.getHost()).subscribe(ip -> {
                            middleLayer.getAnalytics().sendEvent(Events.just("lobby_banner_display_failure")
                                    .withPlaceholder("{details}", e.getMessage())
                                    .withPlaceholder("{targetHost}", uri.getHost())
                                    .withPlaceholder("{targetIp}", ip));
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only images fetched from the network are reported, so cache hits send no
                        // success event.
                        if (dataSource.equals(DataSource.REMOTE)) {
                            AndroidUtils.getIpAdress(uri.getHost()).subscribe(ip -> {
                                middleLayer.getAnalytics().sendEvent(Events.just("lobby_banner_display_success")
                                        .withPlaceholder("{targetHost}", uri.getHost())
                                        .withPlaceholder("{targetIp}", ip));
                            });
                        }
                        return false;
                    }
                })
                .build();
        promotionName.setText(I18N.get(promotionItem.getName()));
        if (style.getProperties().getCornerRadius() > 0);
        StyleHelper.applyViewStyle(this, style);
        StyleHelper.applyButtonStyle(actionBtn, style.getContentStyle(JOIN_NOW));
        Style progressStyle = style.getContentStyle("loading_bar:progress_game_item_download");
        if (progressStyle != null) {
            // Copies the card's corner radius onto the progress style so the bar's corners match
            // the card's.
            progressStyle.setViewCornerRadius(style.getProperties().getCornerRadius());
            progressView.applyStyle(progressStyle);
        }
        // A promotion without action button text hides the button rather than keeping the default
        // join text.
        if (promotionItem.getActionButtonText() != null) {
            actionBtn.setText(I18N.get(promotionItem.getActionButtonText()));
            actionBtn.setVisibility(VISIBLE);
        } else {
            actionBtn.setVisibility(GONE);
        }
        if (backgroundLabel != null && !TextUtils.isEmpty(style.getProperties().getBackground_description_color())) {
            backgroundLabel.setBackgroundColor(Color.parseColor(style.getProperties().getBackground_description_color()));
        }
        if (promotionDescription != null) {
            StyleHelper.applyLabelStyle(promotionDescription, style.getContentStyle(PROMOTION_DESCRIPTION));
            if (!TextUtils.isEmpty(promotionItem.getDescription())) {
                promotionDescription.setText(I18N.get(promotionItem.getDescription()));
            }
        }
        StyleHelper.applyLabelStyle(promotionName, style.getContentStyle(PROMOTION_NAME));
        StyleHelper.applyViewStyle(separator, style.getContentStyle("separator:separator_"));
        StyleHelper.applyLabelStyle(moreInfo, style.getContentStyle(MORE_INFO));
        if (!TextUtils.isEmpty(promotionItem.getMoreInfoText())) {
            moreInfo.setText(promotionItem.getMoreInfoText());
        }
        // The listener is cleared when there is no URL, so a rebound view does not keep the
        // previous item's link.
        if (promotionItem.getActionData() != null && !TextUtils.isEmpty(promotionItem.getActionData().getMoreInfoUrl())) {
            moreInfo.setOnClickListener(v -> bannerClickListener.onMoreInfoClicked(promotionItem.getActionData().getMoreInfoUrl()));
        } else {
            moreInfo.setOnClickListener(null);
        }
        // Only OpenApp promotions track a download. An installed app or an item already in the
        // Downloaded state hides the bar without registering a listener. Any other state registers
        // the listener and applies the current state at once, so the bar is right before the next
        // event arrives.
        if (promotionItem.getActionData() != null && Action.OpenApp.equals(promotionItem.getAction())) {
            if (AndroidUtils.isInstalled(getContext(), promotionItem.getActionData().getAppPackageName())) {
                switchToDownloaded();
            } else {
                downloadItem = Utils.getDownloadItemForPromotions(getContext(), promotionItem);
                if (!downloadItem.getState().equals(DownloadItem.State.Downloaded)) {
                    DownloadManager.Companion.get().addListener(downloadServiceListener);
                    onDownloadStateChanged(downloadItem.getState());
                } else {
                    switchToDownloaded();
                }
            }
        } else {
            switchToDefault();
        }
    }

    DownloadService.DownloadServiceListener downloadServiceListener = new DownloadService.DownloadServiceListener() {
        @Override
        public void onProgress(DownloadItem downloadItem, long downloadedSize, long totalSize) {
            Logger.d("Promotions", "onProgress " + downloadItem.getId() + " downloadedSize " + downloadedSize + " totalSize " + totalSize);
            if (downloadItem.equals(BannerItemView.this.downloadItem)) {
                // For example, 512000 of 1024000 bytes gives 500 and 1000 KB, so progress is 50.
                double downloadedKB = downloadedSize / 1024;
                double totalKB = totalSize / 1024;
                final int progress = (int) (100.0 * downloadedKB / totalKB);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(progress);
                    }
                });
            }
        }

        @Override
        public void stateChanged(DownloadItem downloadItem) {
            Logger.d("Promotions", "stateChanged " + downloadItem.getId() + " state " + downloadItem.getState());
            if (downloadItem.equals(BannerItemView.this.downloadItem)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadStateChanged(downloadItem.getState());
                    }
                });
            }
        }

        @Override
        public void onFailed(DownloadItem downloadItem, Exception error) {
            Logger.d("Promotions", "onFailed " + downloadItem.getId() + " exception " + error);
            if (downloadItem.equals(BannerItemView.this.downloadItem)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadStateChanged(downloadItem.getState());
                    }
                });
            }
        }
    };

    /**
     * Must be set before any click, a Downloaded state, or a more-info click, because those paths
     * call it without a null check.
     */
    public void setBannerClickListener(BannerViewListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    @Override
    public void onClick(View v) {
        bannerClickListener.bannerSelected(bannerInfo.getPromotionItem());
    }

    private void switchToDefault() {
        progressView.setVisibility(GONE);
    }

    private void switchToDownloading() {
        progressView.setVisibility(VISIBLE);
    }

    private void switchToPaused() {
        progressView.setVisibility(VISIBLE);
    }

    private void switchToDownloaded() {
        progressView.setVisibility(GONE);
    }

    /**
     * Requires downloadItem to be set, as update does before the first call. The percentage is
     * truncated toward zero, e.g. 0 bytes of an unknown total of 0 gives 0.
     */
    private void onDownloadStateChanged(DownloadItem.State state) {
        // The small addend avoids dividing by zero when the total size is unknown
        int progress = (int) (downloadItem.getDownloadedSize() / (downloadItem.getTotalSize() + 0.000001) * 100);
        switch (state) {
            case Downloading:
                switchToDownloading();
                progressView.setProgress(progress);
                break;
            case InQueue:
                // A queued download shows the bar with its progress only while Wi-Fi is connected.
                // Without Wi-Fi, the card shows the default look.
                if (AndroidUtils.hasWiFiConnection(getContext())) {
                    switchToPaused();
                    progressView.setProgress(progress);
                } else {
                    switchToDefault();
                }
                break;
            case Paused:
                switchToPaused();
                progressView.setProgress(progress);
                break;
            case Downloaded:
                // A finished download reports the promotion exactly as a card click does, then
                // hides the bar.
                bannerClickListener.bannerSelected(bannerInfo.getPromotionItem());
                switchToDefault();
                break;
            default:
                switchToDefault();
                break;
        }
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public void setMiddleLayer(IMiddleLayer middleLayer) {
        this.middleLayer = middleLayer;
    }

    @Override
    public void recycle() {
        new GlideImageProvider().recycleImage(image);
    }
}
