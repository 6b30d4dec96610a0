package com.bralevo.gameplatform;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralevo.gameplatform.dynamicload.ModulesProvider;

import java.util.Locale;

/**
 * A native game as the game platform launches it: its code, its name and the engine generation
 * it is built for. The core class is the one the game's module names, else found by a fixed
 * naming rule.
 */
public class PlatformGameInfo implements Parcelable {

    /**
     * For game code "Slots" the core class is com.bralevo.ngm.games.slots.GameCore.
     */
    private static final String CORE_CLASS_FORMAT = "com.bralevo.ngm.games.%s.GameCore";

    private final String gameCode;
    private final String gameName;
    private final boolean core2;
    private boolean core2Common32;

    public PlatformGameInfo(String gameCode, String gameName, boolean core2) {
        this.gameCode = gameCode;
        this.gameName = gameName;
        this.core2 = core2;
    }

    protected PlatformGameInfo(Parcel in) {
        gameCode = in.readString();
        gameName = in.readString();
        core2 = in.readByte() != 0;
        core2Common32 = in.readByte() != 0;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isCore2() {
        return core2;
    }

    public String getCoreClass() {
        String coreClass = ModulesProvider.getCoreClassName(gameCode);
        return coreClass != null ? coreClass : String.format(CORE_CLASS_FORMAT, gameCode.toLowerCase(Locale.US));
    }

    public void setCore2Common32(boolean core2Common32) {
        this.core2Common32 = core2Common32;
    }

    public boolean isCore2Common32() {
        return core2Common32;
    }

    /**
     * Games not built on the 3.2 commons run on the 4.0 commons.
     */
    public boolean isCore2Common40() {
        return !core2Common32;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameCode);
        dest.writeString(gameName);
        dest.writeByte((byte) (core2 ? 1 : 0));
        dest.writeByte((byte) (core2Common32 ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlatformGameInfo> CREATOR = new Creator<PlatformGameInfo>() {
        @Override
        public PlatformGameInfo createFromParcel(Parcel in) {
            return new PlatformGameInfo(in);
        }

        @Override
        public PlatformGameInfo[] newArray(int size) {
            return new PlatformGameInfo[size];
        }
    };

    @Override
    public String toString() {
        return "PlatformGameInfo{gameCode='" + gameCode + "', gameName='" + gameName + "', core2=" + core2
                + ", core2Common32=" + core2Common32 + '}';
    }
}
