/*
 * Describes one game as shown in a lobby, adding display data (name, description, type, icon set,
 * loading icon, last-played time, two icon layout flags and a suggested flag) on top of the
 * inherited GameInfo fields. Instances come from three paths: the Builder copies a plain GameInfo
 * and then fills lobby fields, the copy constructor clones another LobbyGameInfo, and CREATOR
 * rebuilds one from a Parcel. The Parcel path depends on writeToParcel and the Parcel constructor
 * handling the same fields in the same order after the base class part. The nested Icons class
 * holds one URL template per icon slot and turns a template into a Uri, substituting the login
 * state.
 */
package com.bralevo.unified.commons.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LobbyGameInfo extends GameInfo implements Parcelable {

    private String name;

    private String description;

    private String gameType;

    private Icons icons;

    private String loadingIcon;

    private long lastPlayedDate;

    /**
     * Defaults to true for instances from the no-arg constructor or the Builder; the Parcel and
     * copy constructors overwrite it with the source value.
     */
    private boolean iconWithBg = true;

    private boolean playIconBottomRight = false;

    /**
     * Not set by the Builder, so built instances keep false until setSuggestedGame is called.
     */
    private boolean suggestedGame;

    public LobbyGameInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields via super first, then name,
     * description, icons, lastPlayedDate, iconWithBg, gameType, suggestedGame, loadingIcon,
     * playIconBottomRight. Changing one side without the other shifts every later read.
     */
    protected LobbyGameInfo(Parcel in) {
        super(in);
        name = in.readString();
        description = in.readString();
        icons = in.readParcelable(Icons.class.getClassLoader());
        lastPlayedDate = in.readLong();
        // Booleans travel as ints; any non-zero value reads as true, matching the 1 or 0 written.
        iconWithBg = in.readInt() != 0;
        gameType = in.readString();
        suggestedGame = in.readInt() != 0;
        loadingIcon = in.readString();
        playIconBottomRight = in.readInt() != 0;
    }

    /**
     * Works by mutating a single LobbyGameInfo created in its constructor; build() returns that
     * same object, so setter calls after build() still change the returned instance and calling
     * build() twice yields the same reference.
     */
    public static class Builder {
        private LobbyGameInfo gameInfo;

        /**
         * Copies the base GameInfo fields one by one through getters and setters and only reads
         * the source; lobby fields start at their defaults (iconWithBg true, the rest null, zero
         * or false) until the setters below fill them.
         */
        public Builder(GameInfo gameInfo) {
            this.gameInfo = new LobbyGameInfo();
            this.gameInfo.setId(gameInfo.getId());
            this.gameInfo.setLiveGameId(gameInfo.getLiveGameId());
            this.gameInfo.setTableId(gameInfo.getTableId());
            this.gameInfo.setNetworkId(gameInfo.getNetworkId());
            this.gameInfo.setPhysicalTableId(gameInfo.getPhysicalTableId());
            this.gameInfo.setCategories(gameInfo.getCategories());
            this.gameInfo.setEngineType(gameInfo.getEngineType());
            this.gameInfo.setJackpotId(gameInfo.getJackpotId());
            this.gameInfo.setGameFilter(gameInfo.getFilter());
            this.gameInfo.setFunModeDisabled(gameInfo.isFunModeDisabled());
            this.gameInfo.setIntegrationType(gameInfo.getIntegrationType());
            this.gameInfo.setGameProvider(gameInfo.getGameProvider());
            this.gameInfo.setGameURL(gameInfo.getGameURL());
        }

        public Builder setName(String name) {
            gameInfo.name = name;
            return this;
        }

        public Builder setGameType(String type) {
            gameInfo.gameType = type;
            return this;
        }

        public Builder setDescription(String description) {
            gameInfo.description = description;
            return this;
        }

        public Builder setIcons(Icons icons) {
            gameInfo.icons = icons;
            return this;
        }

        public Builder setLoadingIcon(String uri) {
            gameInfo.loadingIcon = uri;
            return this;
        }

        public Builder setLastPlayedDate(long lastPlayedDate) {
            gameInfo.lastPlayedDate = lastPlayedDate;
            return this;
        }

        public Builder setIconWithBg(boolean iconWithBg) {
            gameInfo.iconWithBg = iconWithBg;
            return this;
        }

        public Builder setPlayIconBottomRight(boolean isPlayIconBottomRight) {
            gameInfo.playIconBottomRight = isPlayIconBottomRight;
            return this;
        }

        public LobbyGameInfo build() {
            return gameInfo;
        }
    }

    /**
     * Copies every base field through the same setters the Builder uses, then each lobby field
     * directly, including suggestedGame. The icons field is assigned by reference, so both objects
     * share one Icons instance.
     */
    public LobbyGameInfo(LobbyGameInfo in) {
        setId(in.getId());
        setLiveGameId(in.getLiveGameId());
        setTableId(in.getTableId());
        setNetworkId(in.getNetworkId());
        setPhysicalTableId(in.getPhysicalTableId());
        setEngineType(in.getEngineType());
        setJackpotId(in.getJackpotId());
        setGameFilter(in.getFilter());
        setCategories(in.getCategories());
        setIntegrationType(in.getIntegrationType());
        setGameProvider(in.getGameProvider());
        setGameURL(in.getGameURL());
        setFunModeDisabled(in.isFunModeDisabled());
        this.suggestedGame = in.suggestedGame;
        this.name = in.name;
        this.description = in.description;
        this.gameType = in.gameType;
        this.icons = in.icons;
        this.loadingIcon = in.loadingIcon;
        this.lastPlayedDate = in.lastPlayedDate;
        this.iconWithBg = in.iconWithBg;
        this.playIconBottomRight = in.playIconBottomRight;
    }

    /**
     * Prints only the lobby fields; inherited GameInfo fields do not appear in the text.
     */
    @Override
    public String toString() {
        return "LobbyGameInfo{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", gameType='" + gameType + '\'' +
                ", icons=" + icons +
                ", loadingIcon='" + loadingIcon + '\'' +
                ", lastPlayedDate=" + lastPlayedDate +
                ", iconWithBg=" + iconWithBg +
                ", playIconBottomRight=" + playIconBottomRight +
                ", suggestedGame=" + suggestedGame +
                '}';
    }

    /**
     * Used by Android to rebuild instances from a Parcel; it delegates to the Parcel constructor.
     */
    public static final Creator<LobbyGameInfo> CREATOR = new Creator<LobbyGameInfo>() {
        @Override
        public LobbyGameInfo createFromParcel(Parcel in) {
            return new LobbyGameInfo(in);
        }

        @Override
        public LobbyGameInfo[] newArray(int size) {
            return new LobbyGameInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getGameType() {
        return gameType;
    }

    public String getDescription() {
        return description;
    }

    public Icons getIcons() {
        return icons;
    }

    public String getLoadingIcon() {
        return loadingIcon;
    }

    public long getLastPlayedDate() {
        return lastPlayedDate;
    }

    /**
     * Besides setSuggestedGame, the only public way to change a lobby field after construction;
     * the other lobby fields are set only through the Builder or the constructors.
     */
    public void setLastPlayedDate(long lastPlayedDate) {
        this.lastPlayedDate = lastPlayedDate;
    }

    public void setSuggestedGame(boolean suggestedGame) {
        this.suggestedGame = suggestedGame;
    }

    public boolean isIconWithBg() {
        return iconWithBg;
    }

    public boolean isPlayIconBottomRight() {
        return playIconBottomRight;
    }

    public boolean isSuggestedGame() {
        return suggestedGame;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must be written first because the Parcel constructor calls super(in) before
        // reading these.
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description);
        // writeParcelable records the class name so readParcelable can recreate it with the Icons
        // class loader; a null icons value is written as null and read back as null.
        dest.writeParcelable(icons, 0);
        dest.writeLong(lastPlayedDate);
        dest.writeInt(iconWithBg ? 1 : 0);
        dest.writeString(gameType);
        dest.writeInt(suggestedGame ? 1 : 0);
        dest.writeString(loadingIcon);
        dest.writeInt(playIconBottomRight ? 1 : 0);
    }

    /**
     * Holds one URL template per icon slot; a template may contain {userState}, which makeUri
     * fills in from the login state only when a Uri is requested.
     */
    public static class Icons implements Parcelable {
        /**
         * Source-retention marker for the string constants below; it has no members and nothing
         * checks it at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}

        /**
         * Keys accepted by getIcon; each one maps to exactly one template field below.
         */
        public static final String TYPE_5X5 = "5x5";
        public static final String TYPE_10X10 = "10x10";
        public static final String TYPE_15X10 = "15x10";
        public static final String TYPE_15X20 = "15x20";
        public static final String TYPE_20X10 = "20x10";
        public static final String TYPE_30X05 = "30x5";
        public static final String TYPE_30X10 = "30x10";
        public static final String TYPE_5X5_BG = "5x5_bg";
        public static final String TYPE_GM = "g_m";
        public static final String TYPE_MAIN = "main";
        public static final String TYPE_BONUS = "bonus";
        public static final String TYPE_BIG_WIN = "big_win";

        protected String icon5x5;
        protected String icon10x10;
        protected String icon15x10;
        protected String icon15x20;
        protected String icon20x10;
        protected String icon30x05;
        protected String icon30x10;
        protected String icon5x5Bg;
        protected String iconGM;
        protected String iconMain;
        protected String iconBonus;
        protected String iconBigWin;

        public Icons(String icon5x5, String icon10x10, String icon15x10, String icon15x20, String icon20x10,
                     String icon30x05, String icon30x10, String icon5x5Bg, String gmIcon, String mainIcon, String bonusIcon, String bigWinIcon) {
            this.icon5x5 = icon5x5;
            this.icon10x10 = icon10x10;
            this.icon15x10 = icon15x10;
            this.icon15x20 = icon15x20;
            this.icon20x10 = icon20x10;
            this.icon30x05 = icon30x05;
            this.icon30x10 = icon30x10;
            this.icon5x5Bg = icon5x5Bg;
            this.iconGM = gmIcon;
            this.iconMain = mainIcon;
            this.iconBonus = bonusIcon;
            this.iconBigWin = bigWinIcon;
        }

        /**
         * Maps the type key to its template and builds the Uri from it. An unknown key leaves icon
         * null and so returns null, for example getIcon("7x7", true) gives null; a null key throws
         * NullPointerException because a switch on a String dereferences it.
         */
        public Uri getIcon(@Type String type, boolean isLoggedIn) {
            String icon = null;
            switch (type) {
                case Icons.TYPE_5X5:
                    icon = icon5x5;
                    break;
                case Icons.TYPE_10X10:
                    icon = icon10x10;
                    break;
                case Icons.TYPE_15X10:
                    icon = icon15x10;
                    break;
                case Icons.TYPE_15X20:
                    icon = icon15x20;
                    break;
                case Icons.TYPE_20X10:
                    icon = icon20x10;
                    break;
                case Icons.TYPE_30X05:
                    icon = icon30x05;
                    break;
                case Icons.TYPE_30X10:
                    icon = icon30x10;
                    break;
                case Icons.TYPE_5X5_BG:
                    icon = icon5x5Bg;
                    break;
                case Icons.TYPE_GM:
                    icon = iconGM;
                    break;
                case Icons.TYPE_MAIN:
                    icon = iconMain;
                    break;
                case Icons.TYPE_BONUS:
                    icon = iconBonus;
                    break;
                case Icons.TYPE_BIG_WIN:
                    icon = iconBigWin;
                    break;
            }
            return makeUri(icon, isLoggedIn);
        }

        /**
         * Each per-slot getter skips the switch but gives the same result as getIcon with the
         * matching type key.
         */
        public Uri getIcon5x5(boolean isLoggedIn) {
            return makeUri(icon5x5, isLoggedIn);
        }

        public Uri getIcon10x10(boolean isLoggedIn) {
            return makeUri(icon10x10, isLoggedIn);
        }

        public Uri getIcon15x10(boolean isLoggedIn) {
            return makeUri(icon15x10, isLoggedIn);
        }

        public Uri getIcon15x20(boolean isLoggedIn) {
            return makeUri(icon15x20, isLoggedIn);
        }

        public Uri getIcon20x10(boolean isLoggedIn) {
            return makeUri(icon20x10, isLoggedIn);
        }

        public Uri getIcon30x05(boolean isLoggedIn) {
            return makeUri(icon30x05, isLoggedIn);
        }

        public Uri getIcon30x10(boolean isLoggedIn) {
            return makeUri(icon30x10, isLoggedIn);
        }

        public Uri getIcon5x5Bg(boolean isLoggedIn) {
            return makeUri(icon5x5Bg, isLoggedIn);
        }

        public Uri getIconGM(boolean isLoggedIn) {
            return makeUri(iconGM, isLoggedIn);
        }

        public Uri getIconMain(boolean isLoggedIn) {
            return makeUri(iconMain, isLoggedIn);
        }

        public Uri getIconBonus(boolean isLoggedIn) {
            return makeUri(iconBonus, isLoggedIn);
        }

        public Uri getIconBigWin(boolean isLoggedIn) {
            return makeUri(iconBigWin, isLoggedIn);
        }

        /**
         * Replaces every {userState} before parsing, for example "icons/{userState}/main.png" with
         * isLoggedIn true becomes "icons/loggedIn/main.png". A missing template gives null.
         */
        private Uri makeUri(String url, boolean isLoggedIn) {
            return url == null ? null : Uri.parse(url.replace("{userState}", isLoggedIn ? "loggedIn" : "loggedOut"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes all twelve templates in field order; the Parcel constructor reads them back in
         * this same order, so both lists must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            //@formatter:off
            dest.writeString(icon5x5);
            dest.writeString(icon10x10);
            dest.writeString(icon15x10);
            dest.writeString(icon15x20);
            dest.writeString(icon20x10);
            dest.writeString(icon30x05);
            dest.writeString(icon30x10);
            dest.writeString(icon5x5Bg);
            dest.writeString(iconGM);
            dest.writeString(iconMain);
            dest.writeString(iconBonus);
            dest.writeString(iconBigWin);
            //@formatter:on
        }

        public Icons() {
        }

        protected Icons(Parcel in) {
            //@formatter:off
            icon5x5 = in.readString();
            icon10x10 = in.readString();
            icon15x10 = in.readString();
            icon15x20 = in.readString();
            icon20x10 = in.readString();
            icon30x05 = in.readString();
            icon30x10 = in.readString();
            icon5x5Bg = in.readString();
            iconGM = in.readString();
            iconMain = in.readString();
            iconBonus = in.readString();
            iconBigWin = in.readString();
            //@formatter:on
        }

        /**
         * Lets LobbyGameInfo read its icons through readParcelable.
         */
        public static final Creator<Icons> CREATOR = new Creator<Icons>() {
            @Override
            public Icons createFromParcel(Parcel source) {
                return new Icons(source);
            }

            @Override
            public Icons[] newArray(int size) {
                return new Icons[size];
            }
        };
    }
}
