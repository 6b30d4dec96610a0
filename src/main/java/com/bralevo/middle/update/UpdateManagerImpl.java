/*
 * Checks for app and game updates and drives a self-update, reporting its progress through a
 * BehaviorSubject of UpdateEvent. update() asks a lazily chosen UpdateDelegate whether the app is
 * current and which update type applies, then either opens a Play Store link or queues an APK
 * download. A download listener turns DownloadManager callbacks into begin, progress and end
 * events. A finished APK is copied into app-private storage and handed to the system installer,
 * after which the listener is removed and the subject and current download are set back to null. A
 * non-null subject marks an active update, and a repeated update() call reattaches to it instead
 * of starting again.
 */
package com.bralevo.middle.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.bralevo.game.GameLayer;
import com.bralevo.game.download.GameDownloadInfo;
import com.bralevo.game.download.GameDownloadInfoProvider;
import com.bralevo.middle.Lobby;
import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.downloadmanager.DownloadItem;
import com.bralevo.middle.downloadmanager.DownloadItemProvider;
import com.bralevo.middle.downloadmanager.DownloadManager;
import com.bralevo.middle.downloadmanager.DownloadService;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.lobby.model.AboutInfo;
import com.bralevo.middle.model.config.GameVersionsConfig;
import com.bralevo.middle.settings.Settings;
import com.bralevo.middle.update.cache.ImagesCacheManager;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class UpdateManagerImpl implements UpdateManager {
	private final Context context;
	private final MiddleLayer middleLayer;
	private final ImagesCacheManager imagesCacheManager;
	/**
	 * Non-null only while an APK update is active: created in apkDownloadUpdateObservable, nulled
	 * by clearDownload, read by isUpdateActive and re-wrapped by repeated update() calls.
	 */
	private BehaviorSubject<UpdateEvent> updateSubject;

	/**
	 * Chosen on first use by getDelegate and reused for the object's lifetime.
	 */
	private UpdateDelegate mUpdateDelegate;

	/**
	 * Appended to an engine type to form a settings key for that engine's last applied resources
	 * version, e.g. engine type 2 gives "2_gameEngineResourcesVersion".
	 */
	private static final String GAME_ENGINE_RESOURCES_VERSION = "_gameEngineResourcesVersion";
	/**
	 * Settings key holding the build number recorded by the previous checkAppWasUpdated call.
	 */
	private static final String CURRENT_APP_BUILD_NUMBER = "currentBuildNumber";

	public UpdateManagerImpl(Context context, MiddleLayer middleLayer, Lobby lobby) {
		this.context = context;
		this.middleLayer = middleLayer;
		imagesCacheManager = new ImagesCacheManager(middleLayer.getSettings(), middleLayer.getUrls(), lobby);
	}

	/**
	 * Download tracked by the listener; callbacks for items with any other id are ignored.
	 */
	private DownloadItem currentDownload;

	/**
	 * Joined with the package name and the APK file name into a path relative to getFilesDir(),
	 * e.g. Android/data/<package>/files/app.apk.
	 */
	private static final String DESTINATION_PATH_PREFIX = "Android/data/";
	private static final String DESTINATION_PATH_SUFFIX = "/files/";

	/**
	 * Applied to the non-Play version check so that an empty URL list or no connection completes
	 * it, while other errors still reach the caller.
	 */
	private final Function<Throwable, Completable> onErrorResumeNext = new Function<Throwable, Completable>() {
		@Override
		public Completable apply(Throwable throwable) {
			if (throwable instanceof GetUrls.GetUrlsException) {
				switch (((GetUrls.GetUrlsException) throwable).getError()) {
					case IMS_LIST_IS_EMPTY:
					case NO_CONNECTION:
						return Completable.complete();
				}
			}
			return Completable.error(throwable);
		}
	};

	private final DownloadService.DownloadServiceListener downloadServiceListener = new DownloadService.DownloadServiceListener() {
		@Override
		public void onProgress(DownloadItem downloadItem, long downloadedSize, long totalSize) {
			if (UpdateManagerImpl.this.currentDownload != null
					&& UpdateManagerImpl.this.currentDownload.getId().equals(downloadItem.getId())) {
				// Percentage of bytes received, rounded to the nearest whole number, e.g. 512 of
				// 2048 bytes gives 25.
				int progress = (int) (Math.round(((double) downloadedSize / (double) totalSize) * 100));
				notifyNext(UpdateEvent.downloadProgressEvent(progress));
			}
		}

		@Override
		public void stateChanged(DownloadItem downloadItem) {
			if (UpdateManagerImpl.this.currentDownload != null
					&& UpdateManagerImpl.this.currentDownload.getId().equals(downloadItem.getId())) {
				switch (downloadItem.getState()) {
					case Downloading:
						updateSubject.onNext(UpdateEvent.downloadBeginEvent());
						break;
					case Downloaded:
						// A Downloaded state with no files is reported as an IOException instead
						// of an end event.
						if (downloadItem.getDownloadedFilesCount() > 0) {
							notifyNext(UpdateEvent.downloadEndEvent(currentUpdateType));
							// Held in a local because handleUpdateDownloaded calls finishDownload,
							// which nulls the field before onComplete below runs.
							BehaviorSubject<UpdateEvent> subject = updateSubject;
							// Installs only while someone is subscribed; otherwise currentDownload
							// stays set, and the next subscription to update() finds it Downloaded
							// and installs it then.
							if (subject.hasObservers()) {
								handleUpdateDownloaded(downloadItem);
							}
							subject.onComplete();
						} else {
							notifyError(new IOException());
						}
						break;
				}
			}
		}

		@Override
		public void onFailed(DownloadItem downloadItem, Exception exception) {
			// A failure of the tracked item errors the subject, then removes the listener and
			// clears state, so the next update() starts afresh.
			if (UpdateManagerImpl.this.currentDownload != null
					&& UpdateManagerImpl.this.currentDownload.getId().equals(downloadItem.getId())) {
				notifyError(exception);
				finishDownload();
			}
		}
	};

	/**
	 * Type of the update being downloaded, set when the download is prepared and passed on in the
	 * end event.
	 */
	@UpdateType private int currentUpdateType;

	/**
	 * Installs the first downloaded file after copying it into private storage and errors the
	 * subject if the copy fails. finishDownload runs on every path, so the subject and the
	 * download are null afterwards.
	 */
	private void handleUpdateDownloaded(@NonNull DownloadItem downloadItem) {
		if (downloadItem.getDownloadedFilesCount() > 0) {
			File internalFile = copyFileToInternalMemory(downloadItem.getFiles().get(0));
			if (internalFile != null) {
				installApk(internalFile);
			} else {
				notifyError(new IOException());
			}
		}
		finishDownload();
	}

	/**
	 * Deletes any earlier copy, then streams the file in 1 KB chunks into getFilesDir() under the
	 * same name. Returns the copy made readable by everyone, or null if opening, reading or
	 * writing fails.
	 */
	private File copyFileToInternalMemory(File file) {
		context.deleteFile(file.getName());
		try (InputStream is = new FileInputStream(file);
			 OutputStream os = context.openFileOutput(file.getName(), Context.MODE_PRIVATE)) {

			int length;
			byte[] buffer = new byte[1024];
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
		} catch (FileNotFoundException e) {
			Logger.e(e);
			return null;
		} catch (IOException e) {
			Logger.e(e);
			return null;
		}
		File internalFile = new File(context.getFilesDir(), file.getName());
		// World-readable so that the file: Uri used below API 24 in installApk can be opened by
		// the installer.
		internalFile.setReadable(true, false);

		return internalFile;
	}

	@Override
	public Completable checkUpdates() {
		// Game checks run first and the app version check only after they complete; if
		// checkAppWasUpdated fails, the app check never runs.
		return checkGamesVersions().andThen(checkVersion());
	}

	@Override
	public Completable checkAppVersion() {
		return checkVersion();
	}

	private Completable checkVersion() {
		// Play builds go to checkGooglePlayVersion. Other builds compare versions and, when
		// behind, fail with the force or optional exception.
		boolean isGooglePlayBuild = context.getResources().getBoolean(com.bralevo.middle.R.bool.is_google_play_build);
		return isGooglePlayBuild ? getDelegate().checkGooglePlayVersion() :
				getDelegate().isLatestVersion()
						.flatMapCompletable(new Function<Boolean, Completable>() {
							@Override
							public Completable apply(Boolean isCurrentLatest) {
								return isCurrentLatest ? Completable.complete() : updateException();
							}
						})
						.onErrorResumeNext(onErrorResumeNext);
	}

	private static final String PLAY_STORE_URL_PREXIX_HTTPS = "https://play.google.com/";
	private static final String PLAY_STORE_URL_PREXIX_HTTP = "http://play.google.com/";

	/**
	 * Records the current build number through checkAppWasUpdated, then runs both game checks
	 * synchronously on success; the returned flag is not consulted.
	 */
	private Completable checkGamesVersions() {
		return checkAppWasUpdated()
				.doOnSuccess(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean isNewApp) {
						checkGamesWereUpdated();
						checkGamesWithUniqueGameVersion();
					}
				})
				.toCompletable();
	}

	@Override
	public Observable<UpdateEvent> update() {
		// An active update is re-wrapped, not restarted. Otherwise a current app fails with
		// NoUpdateAvailableException, and an outdated one resolves its update type and URL into
		// the event stream.
		return updateSubject != null ? wrappedUpdateSubject() :
				getDelegate().isLatestVersion()
						.flatMap(new Function<Boolean, Single<Integer>>() {
							@Override
							public Single<Integer> apply(Boolean isLatestVersion) {
								return isLatestVersion
										? Single.<Integer>error(new NoUpdateAvailableException())
										: getDelegate().updateType();
							}
						})
						.flatMapObservable(new Function<Integer, Observable<UpdateEvent>>() {
							@Override
							public Observable<UpdateEvent> apply(Integer updateType) {
								return createUpdateObservable(updateType);
							}
						});
	}

	@Override
	public Completable checkImagesCache() {
		return imagesCacheManager.clearCacheIfNeeded();
	}

	@Override
	public boolean isUpdateActive() {
		return updateSubject != null;
	}

	/**
	 * UPDATE_TYPE_FORCE yields ForceUpdateAvailableException, and every other type yields
	 * OptionalUpdateAvailableException.
	 */
	private Completable updateException() {
		return getDelegate().updateType()
				.flatMapCompletable(new Function<Integer, Completable>() {
					@Override
					public Completable apply(Integer updateType) {
						return Completable.error(updateType == UPDATE_TYPE_FORCE
								? new ForceUpdateAvailableException()
								: new OptionalUpdateAvailableException());
					}
				});
	}

	private Observable<UpdateEvent> createUpdateObservable(final int updateType) {
		return getDelegate().getUpdateUrl(updateType)
				.toObservable()
				.switchMap(new Function<String, Observable<UpdateEvent>>() {
					@Override
					public Observable<UpdateEvent> apply(String updateUrl) {
						// Only URLs starting with a Play Store prefix open the store; any other
						// URL is downloaded as an APK.
						if (updateUrl.startsWith(PLAY_STORE_URL_PREXIX_HTTP) || updateUrl.startsWith(PLAY_STORE_URL_PREXIX_HTTPS)) {
							return playStoreUpdateObservable(updateUrl);
						} else {
							return apkDownloadUpdateObservable(updateType, updateUrl);
						}
					}
				});
	}

	private Observable<UpdateEvent> playStoreUpdateObservable(final String updateUrl) {
		// Emits one empty event after starting the viewer; FLAG_ACTIVITY_NEW_TASK lets
		// startActivity work from a non-Activity context.
		return Observable.fromCallable(new Callable<UpdateEvent>() {
			@Override
			public UpdateEvent call() throws Exception {
				Intent launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.setData(Uri.parse(updateUrl));
				context.startActivity(launchIntent);
				return UpdateEvent.emptyEvent();
			}
		});
	}

	/**
	 * Only prepares state: the download itself starts when the returned stream is subscribed. The
	 * target is named after the URL's last path segment, e.g. a URL ending in /app.apk gives
	 * .../files/app.apk.
	 */
	private Observable<UpdateEvent> apkDownloadUpdateObservable(int updateType, String updateUrl) {
		String apkFileName = Uri.parse(updateUrl).getLastPathSegment();
		String apkFilePath = DESTINATION_PATH_PREFIX + context.getPackageName() + DESTINATION_PATH_SUFFIX + apkFileName;
		File apkFile = new File(context.getFilesDir(), apkFilePath);
		currentUpdateType = updateType;
		currentDownload = DownloadItemProvider.get().forSimpleUrl(updateUrl, apkFile);
		DownloadManager.Companion.get().addListener(downloadServiceListener);
		updateSubject = BehaviorSubject.create();

		return wrappedUpdateSubject();
	}

	private Observable<UpdateEvent> wrappedUpdateSubject() {
		// The round trip through a Flowable with LATEST keeps only the newest event when the
		// consumer falls behind, and distinct drops any event equal to one already emitted, by
		// UpdateEvent's equality.
		return updateSubject.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						// Each subscription starts a download that is new, paused, failed or
						// canceled, and installs one already Downloaded; one still Downloading is
						// left to run.
						if (currentDownload != null) {
							switch (currentDownload.getState()) {
								case Non:
								case Paused:
								case Failed:
								case Canceled:
									DownloadManager.Companion.get().download(currentDownload);
									break;
								case Downloaded:
									handleUpdateDownloaded(currentDownload);
									break;
							}
						}
					}
				})
				.toFlowable(BackpressureStrategy.LATEST)
				.toObservable()
				.distinct();
	}


	private void installApk(File apkFile) {
		// From API 24 the APK is exposed through a FileProvider content Uri, with the package name
		// as authority and read permission granted. Older versions pass a file: Uri to the
		// world-readable copy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), apkFile);
			context.grantUriPermission(
					context.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} else {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent);
			} catch (Exception e) {
				Logger.e(e);
				Logger.e("FAILED TO COPY APK FILE AS WORLD READABLE");
			}
		}
	}

	private void finishDownload() {
		DownloadManager.Companion.get().removeListener(downloadServiceListener);
		clearDownload();
	}

	/**
	 * Needs currentDownload to be non-null. It removes the stored item and resets the two fields
	 * that isUpdateActive and update() read.
	 */
	private void clearDownload() {
		DownloadItemProvider.get().cleanUp(currentDownload.getId());
		DownloadManager.Companion.get().removeListener(downloadServiceListener);

		currentDownload = null;
		updateSubject = null;
	}

	/**
	 * These helpers do nothing while no update is active, so callbacks that arrive after
	 * clearDownload are dropped.
	 */
	private void notifyNext(UpdateEvent event) {
		if (updateSubject != null) {
			updateSubject.onNext(event);
		}
	}

	private void notifyCompleted() {
		if (updateSubject != null) {
			updateSubject.onComplete();
		}
	}

	private void notifyError(Throwable e) {
		if (updateSubject != null) {
			updateSubject.onError(e);
		}
	}

	@Override
	public Single<Boolean> checkAppWasUpdated() {
		// Saves the new build number on every call, so only the first call after a build change
		// returns true, e.g. saved 41 and current 42 stores 42 and returns true, and a second call
		// returns false.
		return middleLayer.getSettings()
				.getAboutInfo()
				.map(new Function<AboutInfo, Boolean>() {
					@Override
					public Boolean apply(AboutInfo aboutInfo) {
						int savedBuildNumber = middleLayer.getSettings().getCustomInt(CURRENT_APP_BUILD_NUMBER);
						int newBuildNumber = aboutInfo.getBuildNumber();
						middleLayer.getSettings().setCustomInt(CURRENT_APP_BUILD_NUMBER, newBuildNumber);
						return savedBuildNumber != newBuildNumber;
					}
				});
	}

	/**
	 * Triggers a game update per engine and stores the config version as the applied one.
	 * Translation checks block on their Single.
	 */
	private void checkGamesWereUpdated() {
		Settings settings = middleLayer.getSettings();
		Repository repository = middleLayer.getRepository();
		GameLayer gameLayer = middleLayer.getGameLayer();

		GameVersionsConfig.GameEngineVersion[] gameEngineVersions = repository.getGameVersionsConfig().gameEngineVersions;
		if (gameEngineVersions == null) {
			return;
		}

		for (GameVersionsConfig.GameEngineVersion gameEngineVersion : gameEngineVersions) {
			String settingsKey = gameEngineVersion.engineType + GAME_ENGINE_RESOURCES_VERSION;
			String actualVersion = settings.getCustomString(settingsKey);
			// && binds tighter than ||: an update fires when a non-null config version differs
			// from the stored one, or for engine type 2 when no translation exists for the current
			// language.
			if ((gameEngineVersion.version != null &&
					!gameEngineVersion.version.equalsIgnoreCase(actualVersion)) ||
					(gameEngineVersion.engineType == 2) &&
							!gameLayer.hasTranslation(Utils.getLanguage(context, repository)).blockingGet()) {
				gameLayer.updateGames(gameEngineVersion.engineType);
				settings.setCustomValue(settingsKey, gameEngineVersion.version);
			}
		}
	}

	/**
	 * Collects games whose downloaded version differs from their configured unique version,
	 * grouped by engine type, then requests one update per group. Incomplete entries, unknown
	 * codes and games with no download info are skipped.
	 */
	private void checkGamesWithUniqueGameVersion() {
		Repository repository = middleLayer.getRepository();
		GameLayer gameLayer = middleLayer.getGameLayer();
		GameVersionsConfig.GamesUniqueVersion[] gamesUniqueVersions = repository.getGameVersionsConfig().gamesUniqueVersions;

		if (gamesUniqueVersions != null) {
			Map<Integer, List<GameInfo>> gamesToUpdate = new HashMap<>();

			for (GameVersionsConfig.GamesUniqueVersion gameUniqueVer : gamesUniqueVersions) {
				if (gameUniqueVer != null && gameUniqueVer.getVersion() != null && gameUniqueVer.getGameCodes() != null) {
					for (String gameCode : gameUniqueVer.getGameCodes()) {
						GameInfo gameInfo = middleLayer.getLobbyRepository().getLobbyGame(gameCode);
						if (!TextUtils.isEmpty(gameCode) && gameInfo != null) {
							GameDownloadInfo gdi = GameDownloadInfoProvider.get().getGameDownloadInfo(gameInfo.getId());
							if (gdi != null && !gameUniqueVer.getVersion().equals(gdi.getGameVersion())) {
								if (gamesToUpdate.get(gameInfo.getEngineType()) == null) {
									gamesToUpdate.put(gameInfo.getEngineType(), new ArrayList<GameInfo>());
								}
								gamesToUpdate.get(gameInfo.getEngineType()).add(gameInfo);
							}
						}
					}
				}
			}

			for (Map.Entry<Integer, List<GameInfo>> e : gamesToUpdate.entrySet()) {
				gameLayer.updateGames(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * The external-config flag is read on the first call only, so later changes to it do not
	 * switch the delegate.
	 */
	private UpdateDelegate getDelegate() {
		if (mUpdateDelegate == null) {
			if (middleLayer.getRepository().getFeatureConfig().isExternalConfigEnabled()) {
				mUpdateDelegate = new ExternalJsonUpdateDelegate(middleLayer, context);
			} else {
				mUpdateDelegate = new UrlTemplatesUpdateDelegate(middleLayer, context);
			}
		}
		return mUpdateDelegate;
	}
}
