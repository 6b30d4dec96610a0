/*
 * Ties the more-apps model to the time the screen is resumed. On resume it starts the model and
 * sends the app list to the view; on pause it drops all subscriptions and pauses the model. A tap
 * on an installed app goes to the navigator. Any other tap first asks the model for the app's
 * download item and acts on its state on the main thread.
 */
package com.bralevo.unified.moreapp;

import android.content.Context;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.moreapps.MoreAppsModel;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.utils.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Lists the other apps while resumed. A tap opens an installed app, installs a downloaded one,
 * sends a Google Play app to the store and downloads any other.
 */
class MoreAppsPresenter extends HeaderPresenter<MoreAppsContract.View, MoreAppsContract.Navigator>
        implements MoreAppsContract.Presenter {

    private static final String LOG_TAG = "MoreAppsPresenter";

    private final MoreAppsModel moreAppsModel;
    private final Context context;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    MoreAppsPresenter(MoreAppsContract.View view, MoreAppsContract.Navigator navigator, MiddleLayer middleLayer,
                      Context context) {
        super(view, navigator);
        this.moreAppsModel = middleLayer.getMoreAppsModel();
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh composite is needed on every resume, because an unsubscribed
        // CompositeSubscription at once unsubscribes anything added to it.
        subscriptions = new CompositeSubscription();
        moreAppsModel.onResume();
        subscriptions.add(moreAppsModel.getMoreApps(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showApps, throwable -> Logger.e(LOG_TAG, "More apps failed: " + throwable.getMessage())));
    }

    @Override
    public void onPause() {
        super.onPause();
        subscriptions.unsubscribe();
        moreAppsModel.onPause();
    }

    @Override
    public void appClicked(AppInfo appInfo) {
        if (appInfo.isInstalled()) {
            navigator.openExternalApp(appInfo.getApplicationId());
            return;
        }
        // The download lookup joins the same composite, so pausing the screen cancels it.
        subscriptions.add(moreAppsModel.downloadItemForApp(context, appInfo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadItem -> onDownloadItem(appInfo, downloadItem),
                        throwable -> Logger.e(LOG_TAG, "No download item for " + appInfo.getApplicationId())));
    }

    private void onDownloadItem(AppInfo appInfo, DownloadItem downloadItem) {
        // Order matters. A finished download with at least one file is installed from its first
        // file, even when a store link exists. Otherwise a Google Play link goes to the store, and
        // only then does the model start a download.
        if (DownloadItem.State.Downloaded.equals(downloadItem.getState()) && !downloadItem.getFiles().isEmpty()) {
            AndroidUtils.installApplication(downloadItem.getFiles().get(0), context);
        } else if (AndroidUtils.isGooglePlayLink(appInfo.getGooglePlayLink())) {
            AndroidUtils.openInGooglePlay(context, appInfo.getGooglePlayLink());
        } else {
            moreAppsModel.downloadApp(appInfo, downloadItem);
        }
    }
}
