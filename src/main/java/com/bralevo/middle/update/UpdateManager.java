/*
 * Contract for app and game update checks and for running an update as a stream of UpdateEvent
 * values. Checks report what they find by failing with one of the nested exception types. The four
 * int codes name forced or optional updates, served directly or through Google Play, and
 * UpdateType limits int parameters to them at compile time.
 */
package com.bralevo.middle.update;

import android.support.annotation.IntDef;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface UpdateManager {
	int UPDATE_TYPE_FORCE = 1;
	int UPDATE_TYPE_OPTIONAL = 2;
	int UPDATE_TYPE_GOOGLE_PLAY_FORCE = 3;
	int UPDATE_TYPE_GOOGLE_PLAY_OPTIONAL = 4;

	Completable checkUpdates();

	Completable checkAppVersion();

	Single<Boolean> checkAppWasUpdated();

	Completable checkImagesCache();

	Observable<UpdateEvent> update();

	boolean isUpdateActive();


	@Retention(RetentionPolicy.SOURCE)
	@IntDef({UPDATE_TYPE_FORCE, UPDATE_TYPE_OPTIONAL, UPDATE_TYPE_GOOGLE_PLAY_FORCE, UPDATE_TYPE_GOOGLE_PLAY_OPTIONAL})
	@interface UpdateType {
	}

	/**
	 * Checks report their outcome by failing with one of these exceptions, not by returning a
	 * value.
	 */
	class ForceUpdateAvailableException extends Exception {
	}

	class OptionalUpdateAvailableException extends Exception {
	}

	class NoUpdateAvailableException extends Exception {
	}

	class GooglePlayForceUpdateAvailableException extends Exception {
	}

	class GooglePlayOptionalUpdateAvailableException extends Exception {
	}
}
