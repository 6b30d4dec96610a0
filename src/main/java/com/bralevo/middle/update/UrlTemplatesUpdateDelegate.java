/*
 * Answers update questions from URL templates: whether a URL of a given type resolves tells the
 * update kind, and the URL text carries the latest version. Version names are compared part by
 * part, Play builds compare integer version codes, and each kind lookup tries the forced URL type
 * first and falls back to the optional one.
 */
package com.bralevo.middle.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.lobby.model.AboutInfo;
import com.bralevo.unified.commons.UrlType;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

public class UrlTemplatesUpdateDelegate extends UpdateDelegate {

	protected static final String REGEX_VERSION_SEPARATOR = "\\.";

	public UrlTemplatesUpdateDelegate(MiddleLayer middleLayer, Context context) {
		super(middleLayer, context);
	}

	/**
	 * Completes when the installed versionCode is at least the published one, or when either
	 * cannot be read or parsed. Otherwise it fails with the Google Play force or optional
	 * exception, and errors then go through the shared mapping.
	 */
	@Override
	public Completable checkGooglePlayVersion() {
		return googlePlayUpdateType()
				.flatMap(new Function<Integer, Single<String>>() {
					@Override
					public Single<String> apply(Integer updateType) {
						return middleLayer.getUrls().getUrl(updateType == UpdateManager.UPDATE_TYPE_GOOGLE_PLAY_FORCE
								? UrlType.GOOGLE_PLAY_FORCE_UPDATE_VERSION_CODE
								: UrlType.GOOGLE_PLAY_OPTIONAL_UPDATE_VERSION_CODE);
					}
				})
				.flatMap(new Function<String, Single<String>>() {
					@Override
					public Single<String> apply(String googlePlayVersionCode) {
						try {
							int buildVersionCode = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).versionCode;
							int latestVersionCode = Integer.parseInt(googlePlayVersionCode);
							// E.g. installed 120 and published 121 fails with the update
							// exception, while 121 or more yields the empty string, which is
							// ignored.
							return buildVersionCode >= latestVersionCode
									? Single.just("")
									: googlePlayUpdateException();
						} catch (NumberFormatException | PackageManager.NameNotFoundException e) {
							return Single.just("");
						}
					}
				})
				.toCompletable()
				.onErrorResumeNext(onErrorResumeNext);
	}

	/**
	 * Compares dot-separated numeric parts left to right, padding the shorter name with zeros; the
	 * first larger part means current and the first smaller means outdated. E.g. 1.10 against 1.9
	 * is current, 1.2 against 1.2.1 is outdated, and 2.0 against 2 is current. A non-numeric part
	 * throws NumberFormatException into the Single.
	 */
	@Override
	public Single<Boolean> isLatestVersion() {
		return Single.zip(middleLayer.getSettings().getAboutInfo(), middleLayer.getUrls().getUrl(UrlType.VERSION), new BiFunction<AboutInfo, String, Boolean>() {
			@Override
			public Boolean apply(AboutInfo info, String latestVersionName) {
				String currentVersionName = info.getVersionName();
				String[] currentVersionData = currentVersionName.split(REGEX_VERSION_SEPARATOR);
				String[] latestVersionData = latestVersionName.split(REGEX_VERSION_SEPARATOR);

				boolean isCurrentLatestVersion = true;
				int currentVersionItem, latestVersionItem;
				int longestVersionLength = Math.max(currentVersionData.length, latestVersionData.length);
				for (int i = 0; i < longestVersionLength && isCurrentLatestVersion; i++) {
					currentVersionItem = i < currentVersionData.length ? Integer.parseInt(currentVersionData[i]) : 0;
					latestVersionItem = i < latestVersionData.length ? Integer.parseInt(latestVersionData[i]) : 0;
					isCurrentLatestVersion = currentVersionItem >= latestVersionItem;

					if (currentVersionItem > latestVersionItem) {
						break;
					}
				}
				return isCurrentLatestVersion;
			}
		});
	}

	/**
	 * Play force if its version-code URL resolves, else Play optional if that URL resolves; when
	 * both fail, the second error propagates.
	 */
	private Single<Integer> googlePlayUpdateType() {
		return checkUrlExistence(UrlType.GOOGLE_PLAY_FORCE_UPDATE_VERSION_CODE, UpdateManager.UPDATE_TYPE_GOOGLE_PLAY_FORCE)
				.onErrorResumeNext(new Function<Throwable, Single<? extends Integer>>() {
					@Override
					public Single<? extends Integer> apply(Throwable throwable) {
						return checkUrlExistence(UrlType.GOOGLE_PLAY_OPTIONAL_UPDATE_VERSION_CODE,
								UpdateManager.UPDATE_TYPE_GOOGLE_PLAY_OPTIONAL);
					}
				});
	}

	/**
	 * Any successful lookup maps to the given code; the URL text itself is ignored.
	 */
	private Single<Integer> checkUrlExistence(UrlType urlType, final int sucessResult) {
		return middleLayer.getUrls().getUrl(urlType)
				.map(new Function<String, Integer>() {
					@Override
					public Integer apply(String s) {
						return sucessResult;
					}
				});
	}

	private Single<String> googlePlayUpdateException() {
		return googlePlayUpdateType()
				.flatMap(new Function<Integer, Single<String>>() {
					@Override
					public Single<String> apply(@UpdateManager.UpdateType Integer updateType) {
						return Single.error(updateType == UpdateManager.UPDATE_TYPE_GOOGLE_PLAY_FORCE
								? new UpdateManager.GooglePlayForceUpdateAvailableException()
								: new UpdateManager.GooglePlayOptionalUpdateAvailableException());
					}
				});
	}

	/**
	 * Force if the FORCE_UPDATE URL resolves, else optional if UPDATE resolves; when both fail,
	 * the second error propagates.
	 */
	@Override
	public Single<Integer> updateType() {
		return checkUrlExistence(UrlType.FORCE_UPDATE, UpdateManager.UPDATE_TYPE_FORCE)
				.onErrorResumeNext(new Function<Throwable, Single<? extends Integer>>() {
					@Override
					public Single<? extends Integer> apply(Throwable throwable) {
						return checkUrlExistence(UrlType.UPDATE, UpdateManager.UPDATE_TYPE_OPTIONAL);
					}
				});
	}

	@Override
	public Single<String> getUpdateUrl(int updateType) {
		// Every type other than UPDATE_TYPE_FORCE, including the Google Play codes, reads the
		// UPDATE URL.
		return middleLayer.getUrls().getUrl(updateType == UpdateManager.UPDATE_TYPE_FORCE ? UrlType.FORCE_UPDATE : UrlType.UPDATE);
	}
}
