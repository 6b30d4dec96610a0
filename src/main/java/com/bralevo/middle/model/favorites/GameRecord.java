package com.bralevo.middle.model.favorites;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored per-game data: favorite flag and when it changed, when the game was last played (0 for
 * never) and the bets per line chosen last, joined with commas.
 */
public class GameRecord extends RealmObject {

    @PrimaryKey
    private String gameId;

    private boolean isFavorite;

    private long favoritesChangeDate;

    private long lastPlayedDate;

    private String betsPerLine;

    public GameRecord() {
    }

    public GameRecord(String gameId, boolean isFavorite) {
        this.gameId = gameId;
        this.isFavorite = isFavorite;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public long getFavoritesChangeDate() {
        return favoritesChangeDate;
    }

    public void setFavoritesChangeDate(long favoritesChangeDate) {
        this.favoritesChangeDate = favoritesChangeDate;
    }

    public long getLastPlayedDate() {
        return lastPlayedDate;
    }

    public void setLastPlayedDate(long lastPlayedDate) {
        this.lastPlayedDate = lastPlayedDate;
    }

    public String getBetsPerLine() {
        return betsPerLine;
    }

    public void setBetsPerLine(String betsPerLine) {
        this.betsPerLine = betsPerLine;
    }
}
