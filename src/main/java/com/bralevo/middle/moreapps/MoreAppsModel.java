package com.bralevo.middle.moreapps;

import android.content.Context;

import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.model.AppInfo;

import java.util.List;

import rx.Observable;
import rx.Single;

/**
 * The licensee's other apps and the downloads of their installation packages.
 */
public interface MoreAppsModel {

    /**
     * The apps of the more apps config, each marked installed or not on this device.
     */
    Observable<List<AppInfo>> getMoreApps(Context context);

    /**
     * The download of the app's package; the same app always gives the same item.
     */
    Single<DownloadItem> downloadItemForApp(Context context, AppInfo appInfo);

    void downloadApp(AppInfo appInfo, DownloadItem downloadItem);

    /**
     * Emits each app whose package was downloaded by downloadApp, on the main thread.
     */
    Observable<AppInfo> downloadedAppsObservable();

    void onResume();

    void onPause();
}
