/*
 * Abstract base for the strategies that decide whether the installed app is current, which kind of
 * update applies, and which URL serves it. UpdateManagerImpl picks one subclass and calls these
 * methods, and subclasses share the layer, the context and the error mapping below.
 */
package com.bralevo.middle.update;

import android.content.Context;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.geturls.GetUrls;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

public abstract class UpdateDelegate {

	protected MiddleLayer middleLayer;
	protected Context context;

	public UpdateDelegate(MiddleLayer middleLayer, Context context) {
		this.middleLayer = middleLayer;
		this.context = context;
	}

	public abstract Completable checkGooglePlayVersion();

	public abstract Single<Boolean> isLatestVersion();

	public abstract Single<Integer> updateType();

	public abstract Single<String> getUpdateUrl(int updateType);

	/**
	 * Turns a GetUrlsException with IMS_LIST_IS_EMPTY or NO_CONNECTION into completion, so a
	 * missing list or no connection ends a check quietly; any other error passes through
	 * unchanged.
	 */
	protected final Function<Throwable, Completable> onErrorResumeNext = new Function<Throwable, Completable>() {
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
}
