/*
 * Presenter for the main lobby screen. It rebuilds the screen's sections from the lobby repository
 * content, after the content filter, on every resume and on each emission of the config-changed
 * observable while started. It forwards user actions from the view to the navigator, settings,
 * analytics, the more-apps model or the download manager. onStart creates the subscription that
 * onStop releases, so onStop expects onStart to have run first.
 */
package com.bralevo.unified.main;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.lobby.LobbyRepository;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.unified.common.BasePresenterWithGameItem;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.game.GameTourModel;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.ExternalPageParams;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class MainScreenPresenter
        extends BasePresenterWithGameItem<MainScreenContract.View, MainScreenContract.Navigator>
        implements MainScreenContract.Presenter {

    private final LobbyRepository lobbyRepository;

    /**
     * Set only in onStart; it stays null until then.
     */
    private Subscription subscription;

    /**
     * The emitted string is ignored, and any config change triggers a full rebuild of the
     * sections.
     */
    Action1 onSuccess = new Action1<String>() {
        @Override
        public void call(String aVoid) {
            updateUi();
        }
    };


    public MainScreenPresenter(MainScreenContract.View gamesView, MainScreenContract.Navigator navigator,
                               MiddleLayer middleLayer) {
        super(gamesView, navigator, middleLayer, "Games Grid/List");
        this.lobbyRepository = middleLayer.getLobbyRepository();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new subscription is made on each start and released in onStop, so config changes do
        // not rebuild the screen while it is stopped.
        subscription = RxBridge.create(middleLayer.getConfigChangedObservable())
                .subscribe(onSuccess);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes changes made while the screen was away appear.
        updateUi();
    }

    private void updateUi() {
        // A fresh builder is made for each rebuild, using the current settings and game layer.
        SectionsBuilder sectionsBuilder = new SectionsBuilder(view, lobbyRepository, middleLayer.getSettings(),
                middleLayer.getGameLayer());
        List<Section> sections = middleLayer.getContentFilter().filterItems(lobbyRepository.getContent().getSections());
        // Clearing the visual state before building keeps content from the previous build from
        // mixing with the new sections.
        view.clearVisualState();
        sectionsBuilder.buildSections(sections);
        view.animateAppearanceIfNeeded();
    }

    @Override
    public void categoryClicked(Category category) {
        navigator.openCategory(category);
    }

    @Override
    public void onMoreClicked(Category category, List<LobbyGameInfo> games) {
        // The games are copied into a new ArrayList, so the navigator gets a list apart from the
        // caller's.
        navigator.openCategory(category, new ArrayList<>(games));
    }

    @Override
    public void headerClicked() {
        view.scrollContentUp();
    }

    @Override
    public void promotionBannerClicked(PromotionItem promotionItem) {
        navigator.handlePromotionClick(promotionItem);
        // map_opened is sent only when the Krise feature is on and the banner is an OpenUrl action
        // whose url is exactly "krise"; the null check keeps equals from being called on a missing
        // url. banner_click is sent for every click.
        if (middleLayer.getRepository().getFeatureConfig().isKriseEnabled() &&
                promotionItem.getAction().equals(Action.OpenUrl) &&
                promotionItem.getActionData().getUrl() != null &&
                promotionItem.getActionData().getUrl().equals("krise")) {
            middleLayer.getAnalytics().sendEvent(Events.just("map_opened")
                    .withPlaceholder("{source}", "promo_banner"));
        }
        middleLayer.getAnalytics().sendEvent(Events.just("banner_click"));
    }

    @Override
    public void promotionsMoreButtonClicked() {
        navigator.openImsPage(UrlType.PROMOTIONS, I18N.get("LOBBY_PROMOTIONS_SCREEN_TITLE"));
    }

    @Override
    public void appConfigureButtonClicked() {
        navigator.openAppConfigure();
    }

    @Override
    public void appConfigureButtonStateChanged(boolean isClosed) {
        middleLayer.getSettings().setAppConfigureButtonClosed(isClosed);
    }

    @Override
    public void onItemClick(AppInfo appModel, DownloadItem downloadItem) {
        // Checks run in order: an installed app opens directly; otherwise there must be a download
        // item with files. A downloaded item installs its first file, a Google Play link opens the
        // store, and anything else starts a download. With no item or files, nothing happens.
        if (appModel.isInstalled()) {
            navigator.openExternalApp(appModel.getApplicationId());
        } else if (downloadItem != null && downloadItem.getFiles() != null) {
            if (downloadItem.getState().equals(DownloadItem.State.Downloaded)) {
                AndroidUtils.installApplication(downloadItem.getFiles().get(0), view.getContext());
            } else if (AndroidUtils.isGooglePlayLink(appModel.getGooglePlayLink())) {
                AndroidUtils.openInGooglePlay(view.getContext(), appModel.getGooglePlayLink());
            } else {
                middleLayer.getMoreAppsModel().downloadApp(appModel, downloadItem);
            }
        }
    }

    @Override
    public void onProgressClick(DownloadItem downloadItem) {
        // Acts as a toggle: a paused item resumes downloading, and any other state pauses it.
        if (downloadItem.getState().equals(DownloadItem.State.Paused)) {
            DownloadManager.Companion.get().download(downloadItem);
        } else {
            DownloadManager.Companion.get().pauseDownload(downloadItem);
        }
    }

    @Override
    public void onMoreInfoClicked(String url) {
        navigator.openUrlInNativeWebView(new ExternalPageParams(url), false);
    }

    @Override
    public void onGameTourClicked(GameTourModel gameTour) {
        navigator.openGameTour(gameTour);
    }

    @Override
    public void onShowGameToutInfoClicked() {
        view.showMessageDialog(I18N.get("LOBBY_GAME_TOUR_INFO_MESSAGE"));
    }

}
