package com.bralevo.unified.commons.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One game tour from the game tour config: its id and the ids of its games in the order they are
 * played. writeToParcel and the Parcel constructor must keep the same field order.
 */
public class GameTourModel implements Parcelable {

    public static final Creator<GameTourModel> CREATOR = new Creator<GameTourModel>() {
        @Override
        public GameTourModel createFromParcel(Parcel in) {
            return new GameTourModel(in);
        }

        @Override
        public GameTourModel[] newArray(int size) {
            return new GameTourModel[size];
        }
    };

    @SerializedName("id")
    private String id;

    @SerializedName("games")
    private List<String> games = new ArrayList<>();

    public GameTourModel(String id, List<String> games) {
        this.id = id;
        this.games = games;
    }

    protected GameTourModel(Parcel in) {
        id = in.readString();
        games = in.createStringArrayList();
    }

    public String getId() {
        return id;
    }

    /**
     * Game ids in tour order; empty when the config lists none.
     */
    public List<String> getGames() {
        return games != null ? games : new ArrayList<String>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeStringList(games);
    }
}
