/*
 * Lists the configured apps with their install state and drives package downloads through the
 * shared DownloadManager. downloadApp records the app under its download item id in
 * pendingDownloads before starting the download. The listener is attached only between onResume
 * and onPause and turns a Downloaded state into an emission on downloadedApps; onResume also
 * rescans the pending entries for downloads that finished while no listener was attached.
 * reportDownloaded removes the entry before emitting, so each recorded download is emitted at most
 * once, and a failed download is just removed from the map.
 */
package com.bralevo.middle.moreapps;

import android.content.Context;
import android.net.Uri;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.downloadmanager.DownloadService;
import com.bralevo.middle.model.AppInfo;
import com.bralevo.middle.model.config.MoreAppsConfig;
import com.bralevo.unified.commons.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

/**
 * Packages are downloaded to "<files dir>/moreapps/<last path segment of the link>". Downloads that
 * finish while the lobby is paused are reported when it resumes.
 */
public class MoreAppsModelImpl implements MoreAppsModel {

    private static final String DOWNLOAD_FOLDER = "moreapps";

    private final Repository repository;
    /**
     * A PublishSubject keeps no history, so an app reported while nobody is subscribed is not
     * replayed to later subscribers.
     */
    private final PublishSubject<AppInfo> downloadedApps = PublishSubject.create();
    /**
     * Downloads started by downloadApp and not reported yet, by download item id.
     */
    private final Map<String, PendingDownload> pendingDownloads = new LinkedHashMap<>();

    private final DownloadService.DownloadServiceListener downloadListener = new DownloadService.DownloadServiceListenerAdapter() {
        @Override
        public void stateChanged(DownloadItem downloadItem) {
            // Other state changes leave the pending entry in place, to be reported later.
            if (downloadItem.getState() == DownloadItem.State.Downloaded) {
                reportDownloaded(downloadItem);
            }
        }

        @Override
        public void onFailed(DownloadItem downloadItem, Exception e) {
            // A failed download is forgotten, so neither the listener nor onResume will emit its
            // app.
            synchronized (pendingDownloads) {
                pendingDownloads.remove(downloadItem.getId());
            }
        }
    };

    public MoreAppsModelImpl(Repository repository) {
        this.repository = repository;
    }

    @Override
    public Observable<List<AppInfo>> getMoreApps(Context context) {
        // Reading the config and checking the packages waits until subscription, on the caller's
        // scheduler; a missing config or app list gives an empty list.
        return Observable.fromCallable(() -> {
            List<AppInfo> apps = new ArrayList<>();
            MoreAppsConfig config = repository.getMoreAppsConfig();
            if (config != null && config.getApps() != null) {
                for (AppInfo appInfo : config.getApps()) {
                    // The AppInfo objects from the config are updated in place and added as they
                    // are, not copied.
                    appInfo.setInstalled(AndroidUtils.isInstalled(context, appInfo.getApplicationId()));
                    apps.add(appInfo);
                }
            }
            return apps;
        });
    }

    @Override
    public Single<DownloadItem> downloadItemForApp(Context context, AppInfo appInfo) {
        return Single.fromCallable(() -> {
            String link = appInfo.getGooglePlayLink();
            // Example: a link whose path ends in /dl/game.apk gives files/moreapps/game.apk; a
            // link with no path segment uses the application id as the file name.
            String fileName = Uri.parse(link).getLastPathSegment();
            File destination = new File(new File(context.getFilesDir(), DOWNLOAD_FOLDER), fileName != null ? fileName : appInfo.getApplicationId());
            return DownloadItemProvider.get().forSimpleUrl(link, destination);
        });
    }

    @Override
    public void downloadApp(AppInfo appInfo, DownloadItem downloadItem) {
        synchronized (pendingDownloads) {
            // The entry is recorded before the download starts, so a download that completes at
            // once still finds it.
            pendingDownloads.put(downloadItem.getId(), new PendingDownload(appInfo, downloadItem));
        }
        DownloadManager.Companion.get().download(downloadItem);
    }

    @Override
    public Observable<AppInfo> downloadedAppsObservable() {
        // Only delivery moves to the main thread; onNext itself runs on whatever thread reports
        // the download.
        return downloadedApps.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onResume() {
        // The listener is attached before the scan, so a download finishing in between is caught
        // by one of the two; the removal in reportDownloaded keeps it from being emitted twice.
        DownloadManager.Companion.get().addListener(downloadListener);
        List<PendingDownload> downloads;
        synchronized (pendingDownloads) {
            // The entries are copied under the lock, so reportDownloaded can remove entries while
            // this loop runs.
            downloads = new ArrayList<>(pendingDownloads.values());
        }
        for (PendingDownload download : downloads) {
            if (download.downloadItem.getState() == DownloadItem.State.Downloaded) {
                reportDownloaded(download.downloadItem);
            }
        }
    }

    @Override
    public void onPause() {
        // While paused, finished downloads stay in pendingDownloads until the next onResume finds
        // them.
        DownloadManager.Companion.get().removeListener(downloadListener);
    }

    private void reportDownloaded(DownloadItem downloadItem) {
        PendingDownload download;
        synchronized (pendingDownloads) {
            download = pendingDownloads.remove(downloadItem.getId());
        }
        if (download != null) {
            downloadedApps.onNext(download.appInfo);
        }
    }

    private static class PendingDownload {
        final AppInfo appInfo;
        final DownloadItem downloadItem;

        PendingDownload(AppInfo appInfo, DownloadItem downloadItem) {
            this.appInfo = appInfo;
            this.downloadItem = downloadItem;
        }
    }
}
