/*
 * Defines how favorite games are added, removed, checked and listed, the two action strings that
 * change requests carry, and the error kinds a favorites request fails with, wrapped in
 * FavoritesException.
 */
package com.bralevo.middle.favorites;

import android.support.annotation.StringDef;

import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;

import io.reactivex.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface Favorites {

    String ADD_ACTION = "add";
    String REMOVE_ACTION = "remove";

    /**
     * Source-retained, so it only lets lint limit an annotated String to ADD_ACTION or
     * REMOVE_ACTION.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({ADD_ACTION, REMOVE_ACTION})
    @interface ChangeFavoritesAction {

    }

    void addFavorite(GameInfo gameInfo);

    void removeFavorite(GameInfo gameInfo);

    boolean isFavorite(GameInfo gameInfo);

    Observable<List<LobbyGameInfo>> getFavorites();

    enum Error {
        NO_CONNECTION, UMS_ERROR, USER_IS_NOT_LOGGED_IN
    }

    /**
     * Extends Throwable directly, so a catch of Exception does not take it; getMessage reads, for
     * example, FavoritesException: NO_CONNECTION.
     */
    class FavoritesException extends Throwable {

        final Error cause;

        public FavoritesException(final Error cause) {
            super(cause.name());
            this.cause = cause;
        }

        public Error getError() {
            return cause;
        }

        @Override
        public String getMessage() {
            return "FavoritesException: " + cause;
        }
    }

}
